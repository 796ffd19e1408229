/*
 * Shows a threat raised from a detected device attribute. Each of description, icon, title and
 * subtitle checks whether the attribute key equals the SMS phishing enum name. If it does, the
 * attribute's own text or SMS-specific fallbacks are used; otherwise generic property strings and
 * a settings icon are used.
 */
package com.obvoza.components.fragments.threatcenter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.obvoza.resources.Drawables;
import com.obvoza.resources.StringRes;
import com.obvoza.model.DeviceDetectedAttributeInfo;
import com.dalsato.mobile_shared.enums.SmsAttackType;

public class AttributeFragment extends ThreatDetailsFragment {

    @Override
    protected void updateDescription() {

        DeviceDetectedAttributeInfo attribute = (DeviceDetectedAttributeInfo) threat;

        String description = getString(StringRes.generic_malware_property_message);

        String key = ((DeviceDetectedAttributeInfo) threat).getKey();
        // hasText guards the equals call, so a null or blank key takes the generic path.
        if (hasText(key) && key.equals(SmsAttackType.SMS_PHISHING.name())) {
            description = attribute.getDescription();

            if (isBlank(description))
                description = getString(StringRes.malicious_text_message_description);
        }

        // Always overwrites the stored description, so a non-phishing attribute shows the generic
        // message even if it carried its own text.
        threat.setDescription(description);
    }

    @Override
    protected Drawable getIcon() {

        String key = ((DeviceDetectedAttributeInfo) threat).getKey();
        // Phishing attributes get an SMS icon; every other key, including null, gets the settings
        // icon.
        if (hasText(key) && key.equals(SmsAttackType.SMS_PHISHING.name())) {
            return ContextCompat.getDrawable(mainActivity, Drawables.ic_textsms_white_48dp);
        }

        return ContextCompat.getDrawable(mainActivity, Drawables.ic_settings_white_48dp);
    }

    @Override
    protected String getTitle() {

        DeviceDetectedAttributeInfo attribute = (DeviceDetectedAttributeInfo) threat;

        String title = getString(StringRes.threat_detected);

        String key = ((DeviceDetectedAttributeInfo) threat).getKey();
        if (hasText(key) && key.equals(SmsAttackType.SMS_PHISHING.name())) {
            title = attribute.getTitle();

            if (isBlank(title))
                title = getString(StringRes.malicious_text_message_title);
        }

        return title;
    }

    @Override
    protected String getSubtitle() {

        String subtitle = getString(StringRes.generic_default_message);

        DeviceDetectedAttributeInfo attribute = (DeviceDetectedAttributeInfo) threat;

        String key = ((DeviceDetectedAttributeInfo) threat).getKey();
        if (hasText(key) && key.equals(SmsAttackType.SMS_PHISHING.name())) {

            String msgAddress = attribute.getMsgAddress();

            if (hasText(msgAddress)) {
                // With a sender address, the subtitle is the sub-title string, a space and the
                // address; with a blank address it is the default SMS sub-title.
                subtitle = getString(StringRes.malicious_text_message_sub_title) + " "
                        + msgAddress;
            } else {
                subtitle = getString(StringRes.malicious_text_message_default_sub_title);
            }
        }

        return subtitle;
    }
}
