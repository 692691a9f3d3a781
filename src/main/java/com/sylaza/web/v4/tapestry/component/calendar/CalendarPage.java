/*
 * Builds the data for a date-time picker page. doCalendar reads a start time (s_year through
 * s_second) and a browsed time (year through second) from the request data. It returns one IData
 * with the start values, the current clock time, the browsed values with out-of-range fields
 * reset, a 20-year list, a 12-month list and a 42-cell day grid. initialCalendar copies those
 * entries into page properties for a full render, and getCalendarData sends the same map back as
 * JSON for an Ajax refresh.
 */
package com.sylaza.web.v4.tapestry.component.calendar;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.web.BasePage;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.sf.json.JSONObject;

import org.apache.tapestry.IRequestCycle;

public abstract class CalendarPage extends BasePage
{
	public abstract void setYears(IDataset years);
	public abstract void setMonths(IDataset months);
	public abstract void setDays(IDataset days);
	public abstract void setCurYear(String curYear);
	public abstract void setCurMonth(String curMonth);
	public abstract void setCurDay(String curDay);
	public abstract void setCurHour(String curHour);
	public abstract void setCurMinute(String curMinute);
	public abstract void setCurSecond(String curSecond);

	/**
	 * T values carry the current clock time, S values the requested start time, and Cur values the
	 * browsed time that the grid shows.
	 */
	public abstract void setTYear(String tYear);
	public abstract void setTMonth(String tMonth);
	public abstract void setTDay(String tDay);
	public abstract void setTHour(String tHour);
	public abstract void setTMinute(String tMinute);
	public abstract void setTSecond(String tSecond);

	public abstract void setSYear(String sYear);
	public abstract void setSMonth(String sMonth);
	public abstract void setSDay(String sDay);
	public abstract void setSHour(String sHour);
	public abstract void setSMinute(String sMinute);
	public abstract void setSSecond(String sSecond);
	public abstract void setTimeShow(String timeShow); 
	
	
	public void initialCalendar(IRequestCycle cycle) throws Exception
	{
	    IData data = getContext().getCurrentData();
	    IData cdata = doCalendar(data);
	    // timeShow is copied straight from the request data, not from the doCalendar result.
	    setTimeShow(data.getString("timeShow"));
	    setSYear(cdata.getString("S_YEAR"));
	    setSMonth(cdata.getString("S_MONTH"));
	    setSDay(cdata.getString("S_DAY"));
	    setSHour(cdata.getString("S_HOUR"));
	    setSMinute(cdata.getString("S_MINUTE"));
	    setSSecond(cdata.getString("S_SECOND"));
	    setTYear(cdata.getString("T_YEAR"));
	    setTMonth(cdata.getString("T_MONTH"));
	    setTDay(cdata.getString("T_DAY"));
	    setTHour(cdata.getString("T_HOUR"));
	    setTMinute(cdata.getString("T_MINUTE"));
	    setTSecond(cdata.getString("T_SECOND"));
	    setCurYear(cdata.getString("CUR_YEAR"));
	    setCurMonth(cdata.getString("CUR_MONTH"));
	    setCurDay(cdata.getString("CUR_DAY"));
	    setCurHour(cdata.getString("CUR_HOUR"));
	    setCurMinute(cdata.getString("CUR_MINUTE"));
	    setCurSecond(cdata.getString("CUR_SECOND"));
	    setYears(cdata.getDataset("YEARS"));
	    setMonths(cdata.getDataset("MONTHS"));
	    setDays(cdata.getDataset("DAYS"));	    
	}
	
	public void getCalendarData(IRequestCycle cycle) throws Exception
	{
		  IData data = getContext().getCurrentData();
		  // The whole doCalendar map, including the YEARS, MONTHS and DAYS lists, is serialized as
		  // the Ajax response.
		  getContext().setAjax(JSONObject.fromObject(doCalendar(data)));
	}
	
	private IData doCalendar(IData data)
    {
        IData r_data = new DataMap();
        
        int s_year = data.getInt("s_year", 0);
        // Months are kept zero-based internally, as Calendar expects; a missing s_month becomes
        // -1, meaning no start month.
        int s_month = data.getInt("s_month", 0) - 1;
        int s_day = data.getInt("s_day", 0);
        int s_hour = data.getInt("s_hour", 0);
        int s_minute = data.getInt("s_minute", 0);
        int s_second = data.getInt("s_second", 0);
        
        r_data.put("S_YEAR", ""+s_year);
        // Adding 1 back restores the request's one-based month, so a missing s_month is reported
        // as 0.
        r_data.put("S_MONTH", s_month + 1);
        r_data.put("S_DAY", s_day);
        r_data.put("S_HOUR", s_hour);
        r_data.put("S_MINUTE", s_minute);
        r_data.put("S_SECOND", s_second);

        GregorianCalendar curCale = new GregorianCalendar();
        int c_year = curCale.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so T_MONTH adds 1.
        int c_month = curCale.get(Calendar.MONTH);
        int c_day = curCale.get(Calendar.DATE);
        int c_hour = curCale.get(Calendar.HOUR_OF_DAY);
        int c_minute = curCale.get(Calendar.MINUTE);
        int c_second = curCale.get(Calendar.SECOND);
        
        r_data.put("T_YEAR", ""+c_year);
        r_data.put("T_MONTH", c_month + 1);
        r_data.put("T_DAY", c_day);
        r_data.put("T_HOUR", c_hour);        
        r_data.put("T_MINUTE", c_minute);
        r_data.put("T_SECOND", c_second);

        // An explicit request value wins. Otherwise the start value is used if set, else the
        // current time. A start hour, minute or second of 0 counts as unset and gives the current
        // value, e.g. s_hour=0 with no hour yields the current hour.
        int year = data.getInt("year", (s_year > 0 ? s_year : c_year));
        // The default is one-based and the result is shifted down, so month ends up zero-based on
        // either path.
        int month = data.getInt("month", (s_month >= 0 ? (s_month + 1) : (c_month + 1))) - 1;
        int day = data.getInt("day", (s_day > 0 ? s_day : c_day));
        int hour = data.getInt("hour", (s_hour > 0 ? s_hour : c_hour));        
        int minute = data.getInt("minute", (s_minute > 0 ? s_minute : c_minute));
        int second = data.getInt("second", (s_second > 0 ? s_second : c_second));
        
        // Out-of-range values are replaced by the current field, not clamped. Day is only checked
        // against 1 to 31, so 31 passes even for a 30-day month.
        if (year < 1900 || year > 2100)
        { 
        	year = c_year; 
        }
        // month从0开始
        if (month < 0 || month > 11)
        { 
        	month = c_month; 
        }
        if (day < 1 || day > 31)
        { 
        	day = c_day; 
        }
        if (hour < 0 || hour > 23)
        {
        	hour = c_hour;
        }
        if (minute < 0 || minute > 59)
        { 
        	minute = c_minute; 
        }
        if (second < 0 || second > 59)
        { 
        	second = c_second; 
        }

        {
        	// 显示年列表
        	IDataset years = new DatasetList();
            // Lists twenty years, six before the browsed year through thirteen after; for 2020
            // that is 2014 to 2033, with 2020 given the e_button-focus class.
            for (int i = (year - 6); i <= (year + 13); i++)
            {
                IData y = new DataMap();
                y.put("YEAR", i);
                y.put("CLS", "e_button" + (i == year ? " e_button-focus" : ""));
                years.add(y);
            }
            r_data.put("YEARS", years);
        }
        
        r_data.put("CUR_YEAR", ""+year);
        {
        	// 显示月列表
        	IDataset months = new DatasetList();
            for (int i = 1; i <= 12; i++)
            { 
                IData m = new DataMap();
                // Months below 10 are zero-padded, and focus compares against month + 1 because
                // month is zero-based.
                m.put("MONTH", (i < 10 ? ("0"+i) : i));
                m.put("CLS", "e_button" + (i == (month + 1) ? " e_button-focus" : ""));
                months.add(m);
            }
            r_data.put("MONTHS", months);
        }

        r_data.put("CUR_MONTH", ""+((month + 1) < 10 ? ("0" + (month + 1)) : (month + 1)));
        r_data.put("CUR_DAY", ""+day);
        r_data.put("CUR_HOUR", ""+hour);
        r_data.put("CUR_MINUTE", ""+minute);
        r_data.put("CUR_SECOND", ""+second);
		
        Calendar calendar = Calendar.getInstance();
        // Anchoring on the 1st gives the weekday of day 1 as startWeek (1 is Sunday, 7 is
        // Saturday) and the month's length as maxDayNum.
        calendar.set(year, month, 1, hour, minute, second);
        int startWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int maxDayNum = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(Calendar.DATE, day);
        
        // 显示日历数组
        IDataset days = new DatasetList();

        String dayNum = "";
        String dayCls = "";
        int dayNumber = 0;
        // The first five weeks fill 35 cells. Cell n = (j-1)*7+i gets the next day number when
        // startWeek <= n <= maxDayNum+startWeek-1 and a &nbsp; blank otherwise. For a 31-day month
        // starting Friday (startWeek 6), day 1 is cell 6 and day 30 is cell 35.
        for (int j = 1; j <= 5; j++)
        {
        	for (int i = 1; i <= 7; i++) 
            {
            	IData d = new DataMap();
            	dayCls = "";
            	if ((((j - 1) * 7 + i) < startWeek) || (((j - 1) * 7 + i) > (maxDayNum + startWeek -1)))
            	{
            		dayNum = "&nbsp;";
            	}
            	else
            	{
            		if (dayNumber <= maxDayNum)
                    {
                        dayNumber++;
                        dayNum = "" + dayNumber;
                        // Column 1 is Sunday and column 7 Saturday, matching DAY_OF_WEEK
                        // numbering.
                        if((i % 7) == 1)
                        {
                        	dayCls = "sunday";
                        }
                        if ((i % 7) == 0)
                        { 
                        	dayCls = "saturday"; 
                        }
                        // Later checks overwrite earlier ones, so a day that is both the start day
                        // and today is marked today, and either mark replaces the weekend class.
                        if (s_year == year && s_month == month && dayNumber == s_day)
                        {
                        	dayCls = "on" ;                        	
                        }
                        if (c_year == year && c_month == month && dayNumber == c_day)
                        {
                        	dayCls = "today";                        	
                        }
                    }
            	}
            	d.put("DAY", dayNum);
            	d.put("CLS", dayCls);
            	days.add(d);
            }
        }
    
        // A sixth row is needed when days remain after 35 cells. In the Friday-start 31-day
        // example, day 31 lands in cell 36 and the other six cells are blank.
        if (dayNumber < maxDayNum)
        {
        	for (int i = 1; i <= 7; i++) 
            {
            	IData d = new DataMap();
            	dayCls = "";
                if ((35 + i) > (maxDayNum + startWeek -1))
                {
                	dayNum = "&nbsp;";
                }
                else
                {
                	if (dayNumber <= maxDayNum)
                    {
                        dayNumber++;
                        dayNum = "" + dayNumber;
                        if(i == 1) 
                        {
                        	dayCls = "sunday";
                        }
                        if (i == 7)
                        {
                        	dayCls = "saturday";
                        }
                        if (s_year == year && s_month == month && dayNumber == s_day)
                        {
                        	dayCls = "on" ;                        	
                        }
                        if (c_year == year && c_month == month && dayNumber == c_day)
                        {
                            dayCls = "today";                        	
                        }
                    }
                }
                d.put("DAY", dayNum);
            	d.put("CLS", dayCls);
            	days.add(d);
            }
        }
        else 
        {
        	// When every day already fits, a blank sixth row is still added, so the grid always
        	// has 42 cells.
        	for (int i = 1; i <= 7; i++) 
            {
        		IData d = new DataMap();
            	d.put("DAY", "&nbsp;");
            	d.put("CLS", "&nbsp;");
            	days.add(d);
            }
        }
        r_data.put("DAYS", days);
        
        return r_data;
    }

}
