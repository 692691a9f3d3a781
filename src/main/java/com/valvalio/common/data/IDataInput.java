package com.valvalio.common.data;

/**
 * Input of a service call: visit, parameters and paging.
 */
public interface IDataInput
{
}
