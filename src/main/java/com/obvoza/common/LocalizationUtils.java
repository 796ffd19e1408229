package com.obvoza.common;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.ApiProxy;
import com.obvoza.resources.StringRes;

import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import org.joda.time.DateTime;

@Singleton
public class LocalizationUtils {
	/**
	 * Lowercase two-letter language codes, in the same form that getLanguage2 returns.
	 */
	public static final String[] SUPPORTED_LANGUAGES = {"ja", "es", "it",
		"fr", "pt", "de", "zh"
	};
	
	@Inject
	Context mContext;

	// Android legacy language codes
	private static final HashMap<String, String> LEGACY_LANGUAGE_CODES = new HashMap<>();
	static {
		LEGACY_LANGUAGE_CODES.put("iw", "he");
		LEGACY_LANGUAGE_CODES.put("in", "id");
		LEGACY_LANGUAGE_CODES.put("ji", "yi");	}

	public String getLanguage2() {
		String lang2;

		try {
			lang2 = ApiProxy.getLocale(mContext)
					.getLanguage().toLowerCase();

			// Locale can report old ISO codes; these are mapped to the current ones, for example
			// "iw" to "he".
			String setLangTo = LEGACY_LANGUAGE_CODES.get(lang2);
			if (StringUtils.isNotEmpty(setLangTo)) {
				LogServices.info(String.format("[%s] is old replacing with: [%s] ",
						lang2,setLangTo));
				lang2 = setLangTo;
			}

		} catch (Exception e) {
			// Any failure falls back to "en", so the result is never null.
			lang2 = Locale.ENGLISH.getLanguage().toLowerCase();
			LogServices.error("Error retrieving language");
		}

		return lang2;
	}

	public String getCountry2() {
		String country2;

		try {
			country2 = ApiProxy.getLocale(mContext)
					.getCountry().toLowerCase();
		} catch (Exception e) {
			// Any failure falls back to "us".
			country2 = Locale.US.getCountry().toLowerCase();
			LogServices.error("Error retrieving country");
		}

		return country2;
	}

	public String getFullLocale() {
		String locale;

		try {
			// Language and country joined by an underscore and lowercased, for example "en_us".
			// The same value is the fallback.
			locale = ApiProxy.getLocale(mContext).toString()
					.toLowerCase();
		} catch (Exception e) {
			locale = Locale.US.toString().toLowerCase();
			LogServices.error("Error retrieving full language");
		}

		return locale;
	}

	public String getDateFormat() {
		return DateTime.now()
				.toString(
						mContext.getResources().getString(
								StringRes.date_format));
	}

}
