package com.valvalio.common;

/**
 * Base class of the project's factories and helpers.
 */
public class BaseFactory
{
}
