/*
 * Turns a REST error into display text: the error's numeric code picks a localized template from
 * the injected Android resources, and getErrorMessage fills that template's numbered placeholders
 * from the error's parameters. Failures are logged and give null instead of throwing.
 */
package com.obvoza.common;

import android.content.res.Resources;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.resources.StringRes;

/**
 * Utility methods for getting strings by resource id
 */
@Singleton
public class ResourcesExtrasUtils {

	private Resources resources;

	@Inject
	public ResourcesExtrasUtils(Resources resources) {
		this.resources = resources;
	}
	
	/**
	 * Resolves the template first, then replaces each literal token {i} with parameter i; for
	 * example, template "Field {0} is {1}" with parameters ["email", "taken"] becomes "Field email
	 * is taken".
	 */
	public String getErrorMessage(RestError restError) {
		String errorText;
		try {
			try {
				errorText = getErrorText(restError.getMessageTextCode());
			} catch(Exception e) {
				LogServices.error("Error in getting registration error", e);
				return null;
			}
			try {
				String[] parameters = restError.getParameters();
				if(parameters != null && parameters.length > 0) {
					for(int i=0;i<parameters.length;i++) {
						// String.format turns index 2 into "{2}"; every occurrence is replaced,
						// and tokens with no matching parameter stay in the text.
						errorText = errorText.replace(String.format("{%s}", i), parameters[i]);
					}
				}
			} catch(Exception e) {
				LogServices.error("Error in getting registration error", e);
				// Reached, for example, when the code had no template and parameters exist, since
				// replace on null text throws; the caller gets null.
				errorText = null;
			} catch(Throwable e) {
				// Non-exception throwables keep the text replaced so far
			}
		} catch(Throwable e) {
			errorText = null;
		}
		return errorText;
	}

	/**
	 * Codes 1 to 11 and 13 to 15 have templates; any other code, including 12, returns null, which
	 * is logged too.
	 */
	protected String getErrorText(int errorId) {
		String errorText = null;
		switch (errorId) {
		case 1:
			errorText = resources.getString(StringRes.RegError1);
			break;
		case 2:
			errorText = resources.getString(StringRes.RegError2);
			break;
		case 3:
			errorText = resources.getString(StringRes.RegError3);
			break;
		case 4:
			errorText = resources.getString(StringRes.RegError4);
			break;
		case 5:
			errorText = resources.getString(StringRes.RegError5);
			break;
		case 6:
			errorText = resources.getString(StringRes.RegError6);
			break;
		case 7:
			errorText = resources.getString(StringRes.RegError7);
			break;
		case 8:
			errorText = resources.getString(StringRes.RegError8);
			break;
		case 9:
			errorText = resources.getString(StringRes.RegError9);
			break;
		case 10:
			errorText = resources.getString(StringRes.RegError10);
			break;
		case 11:
			errorText = resources.getString(StringRes.RegError11);
			break;
		case 13:
			errorText = resources.getString(StringRes.RegError13);
			break;
		case 14:
			errorText = resources.getString(StringRes.RegError14);
			break;
		case 15:
			errorText = resources.getString(StringRes.RegError15);
			break;
		}
		LogServices.verbose(String.format("For errorId: %s text: %s", errorId, errorText));
		return errorText;
	}
}
