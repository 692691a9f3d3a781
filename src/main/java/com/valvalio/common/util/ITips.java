package com.valvalio.common.util;

import com.valvalio.common.data.IData;

/**
 * Back end of the tip and message-box components: remembers which content a user chose not to see again.
 */
public interface ITips {

	/**
	 * @param data content, staffId and customData
	 * @return true when this content was already dismissed ("noshow") by this staff member
	 */
	public boolean hasShowContent(IData data);

	/**
	 * Performs a tip action (noshow, close, ok).
	 */
	public boolean action(String actionType, IData data);
}
