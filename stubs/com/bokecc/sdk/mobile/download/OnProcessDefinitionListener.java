// Stand-in for the video SDK, written from the app's calls (not the vendor's code); see the class comment.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

import java.util.HashMap;

/**
 * Stand-in for the video SDK's definition listener, written from its caller (CourseBuiedInfo): gets a
 * video's definitions (definition number to name) or the failure.
 */
public interface OnProcessDefinitionListener {
	void onProcessDefinition(HashMap<Integer, String> definitionMap);

	void onProcessException(DreamwinException exception);
}
