package com.valvalio.web.view;

import com.valvalio.common.data.IVisit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps the current visit on the request thread and stores it in the http session, under a key
 * that carries the subsystem code, so that each sub-application keeps its own visit.
 */
public class VisitManager
{
	private static final ThreadLocal<IVisit> current = new ThreadLocal<IVisit>();

	private static volatile String subSysCode = "";

	public static void setSubSysCode(String code)
	{
		subSysCode = code == null ? "" : code;
	}

	private static String getSessionKey()
	{
		return "visit." + subSysCode;
	}

	public static IVisit getVisit()
	{
		return current.get();
	}

	/**
	 * Reads the visit from the session (without creating one) and binds it to the thread.
	 */
	public static IVisit getVisit(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		IVisit visit = session == null ? null : (IVisit) session.getAttribute(getSessionKey());
		if (visit != null)
		{
			current.set(visit);
		}
		return visit;
	}

	public static void setVisit(IVisit visit)
	{
		current.set(visit);
	}

	/**
	 * Stores the thread's visit in the session once it has been changed, then clears its dirty flag.
	 */
	public static void storeVisit(HttpServletRequest request)
	{
		IVisit visit = current.get();
		if (visit == null || !visit.isDirty())
		{
			return;
		}
		request.getSession(true).setAttribute(getSessionKey(), visit);
		visit.clearDirty();
	}

	public static void removeVisit()
	{
		current.remove();
	}

	public static void removeVisit(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		if (session != null)
		{
			session.removeAttribute(getSessionKey());
		}
	}
}
