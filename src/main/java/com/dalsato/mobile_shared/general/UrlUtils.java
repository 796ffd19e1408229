package com.dalsato.mobile_shared.general;

public class UrlUtils {
    // Expands a bare tenant name into a full https URL; full URLs are returned trimmed
    public static String toServerUrl(String url) {
        String finalUrl = url.trim();
        boolean isFullUrl = finalUrl.contains("http") || finalUrl.contains(".tenant.example");
        if (isFullUrl) {
            return finalUrl;
        } else {
            return "https://" + finalUrl + ".tenant.example";
        }
    }
}
