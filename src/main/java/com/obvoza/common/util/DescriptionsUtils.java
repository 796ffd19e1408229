/*
 * Turns a server JSON payload of policy and threat-factor descriptions into description items and
 * stores them through the DAOs. It also renders stored descriptions as small HTML pages. parseData
 * replaces the stored policy-description and threat-factor rows, deleting rows whose keys are
 * absent from the new payload. The HTML builders read those tables and the mitigation table by
 * name. Each builder wraps list items in the HTML template, and formatListItem prefixes each item
 * with a colored risk label built from app color and string resources.
 */
package com.obvoza.common.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.resources.ColorRes;
import com.obvoza.resources.StringRes;
import com.obvoza.common.logging.LogServices;
import com.obvoza.dao.PolicyDescriptionModelDao;
import com.obvoza.dao.PolicyMitigationModelDao;
import com.obvoza.dao.ThreatFactorDescriptionModelDao;
import com.obvoza.model.PolicyDescriptionModel;
import com.obvoza.model.PolicyMitigationModel;
import com.obvoza.model.ThreatFactorDescriptionModel;
import com.obvoza.model.policy.DescriptionItem;
import com.obvoza.model.policy.PolicyDescription;
import com.obvoza.model.policy.PolicyMitigationItem;
import com.obvoza.model.policy.ThreatFactorDescription;
import com.obvoza.policy.enums.RiskLevel;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

@Singleton
public class DescriptionsUtils {
	/**
	 * Page template with one %s slot that receives the joined list items; the body style renders
	 * the text white.
	 */
	public static final String HTML = "<!doctype html>\n" +
			"<head><style>body{color:#FFF}</style></head>\n" +
			"<body>\n" +
			"<p>\n" +
			"<ul>\n" +
			"%s\n" +
			"</ul>\n" +
			"</p>\n" +
			"</body>\n" +
			"</html>";

	/**
	 * The first %s takes the risk label, which may be empty, and the second takes the item text.
	 */
	public static final String LIST_ITEM = "<li>%s%s</li>";
	/**
	 * Filled with a #rrggbb color from resColorToHex and a localized risk label; the trailing
	 * non-breaking space separates the label from the item text.
	 */
	public static final String RISK_TEXT = "<span style=\"color:%s\">(%s)</span>&nbsp;";

    private Context mContext;
    private PolicyDescriptionModelDao mPolicyDescriptionModelDao;
    private ThreatFactorDescriptionModelDao mThreatFactorDescriptionModelDao;
    private PolicyMitigationModelDao mPolicyMitigationModelDao;

    @Inject
	public DescriptionsUtils(Context context, PolicyDescriptionModelDao policyDescriptionModelDao, ThreatFactorDescriptionModelDao threatFactorDescriptionModelDao, PolicyMitigationModelDao policyMitigationModelDao) {
        mContext = context;
        mPolicyDescriptionModelDao = policyDescriptionModelDao;
        mThreatFactorDescriptionModelDao = threatFactorDescriptionModelDao;
        mPolicyMitigationModelDao = policyMitigationModelDao;
	}

	/**
	 * Expects both 'indicators' and 'policy_description' objects. The returned list holds the
	 * policy descriptions first, followed by the indicators marked for the summary.
	 */
	public List<DescriptionItem> parseData(JsonObject data) {
		Map<String, ThreatFactorDescription> tfList = new HashMap<>();
		Map<String, PolicyDescription> pdList = new HashMap<>();
		List<DescriptionItem> list = new ArrayList<>();

		JsonObject indicators = data.get("indicators").getAsJsonObject();
		JsonObject policyDescription = data.get("policy_description").getAsJsonObject();

        for(Map.Entry<String,JsonElement> entry : policyDescription.entrySet()) {
            String key = entry.getKey();
			// Only the Application and Property sections become policy descriptions; every other
			// key is skipped and is not stored.
			if (!key.equals("Application") && !key.equals("Property")) {
				continue;
			}

            JsonObject pad = entry.getValue().getAsJsonObject();
			// Each of BL, WL and UA must be present; a JSON null becomes an empty string rather
			// than an error.
			String bl = pad.get("BL").isJsonNull() ? "" : pad.get("BL").getAsString();
			String wl = pad.get("WL").isJsonNull() ? "" : pad.get("WL").getAsString();
			String ua = pad.get("UA").isJsonNull() ? "" : pad.get("UA").getAsString();

			PolicyDescription pd = new PolicyDescription(key, bl, wl, ua);
			LogServices.verbose("TEST: " + pd.toString());

			pdList.put(pd.getType(),pd);

            list.add(pd);
        }

		// Policy rows are persisted before the indicator loop runs, so they are already replaced
		// if a later indicator throws.
		updateAllPolicyDescriptions(pdList);

		for(Map.Entry<String,JsonElement> o : indicators.entrySet()) {
			String key = o.getKey();

			JsonObject indicator = o.getValue().getAsJsonObject();
			JsonObject doc = indicator.get("summary").getAsJsonObject();

			String title = doc.get("title").getAsString();
			String description = doc.get("description").getAsString();

			LogServices.verbose(String.format("name: %s\ntitle: %s\ndescription: %s", key, title, description));

			// An indicator with show_in_summary false is neither returned nor stored, so if any
			// other indicator is shown, a stored row with its name is deleted.
			if (doc.get("show_in_summary").getAsBoolean()) {
				ThreatFactorDescription tf = new ThreatFactorDescription(key, title, description);
				tfList.put(key,tf);

				list.add(tf);
			}
		}

		updateAllThreatFactorsDescriptions(tfList);

        return list;
    }

	/**
	 * Returns null for an empty name or for a name with no stored row, logging which case
	 * occurred.
	 */
	public ThreatFactorDescription getThreatFactorDescription(String tf) {
		ThreatFactorDescription description = null;

		if (!TextUtils.isEmpty(tf)) {
			ThreatFactorDescriptionModel model = mThreatFactorDescriptionModelDao.getByName(tf);

			if (model != null) {
				description = new ThreatFactorDescription(model);
			} else {
				LogServices.verbose("can't find description for " + tf);
			}
		} else {
			LogServices.warning("got empty tf");
		}

		return description;
	}

	public void updateAllThreatFactorsDescriptions(Map<String, ThreatFactorDescription> descriptionList) {
		// Null or empty input returns before getAll, so an empty payload never wipes the stored
		// threat factors.
		if (MapUtils.isEmpty(descriptionList)) {
			LogServices.info("Will no update an empty threat factors list");
			return;
		}

		// The snapshot is taken before adding, so the delete pass below only examines rows that
		// existed before this call.
		List<ThreatFactorDescriptionModel> oldList = mThreatFactorDescriptionModelDao.getAll();

		LogServices.info(String.format("Threat factors new: %s, old: %s", descriptionList.size(), oldList.size()));

		for (Map.Entry<String, ThreatFactorDescription> entry : descriptionList.entrySet()) {
			ThreatFactorDescription value = entry.getValue();

			mThreatFactorDescriptionModelDao.add(value);
		}

		for (ThreatFactorDescriptionModel model : oldList) {
			// Example: old rows A and B with new keys B and C leave B and C stored and delete A.
			if (!descriptionList.containsKey(model.name)) {
				mThreatFactorDescriptionModelDao.delete(model);
			}
		}
	}

	public void updateAllPolicyDescriptions(Map<String, PolicyDescription> descriptionList) {
		// Same early return as the threat-factor update: an empty map keeps the existing policy
		// rows.
		if (MapUtils.isEmpty(descriptionList)) {
			LogServices.info("Will no update an empty policy descriptions list");
			return;
		}

		List<PolicyDescriptionModel> oldList = mPolicyDescriptionModelDao.getAll();

		LogServices.info(String.format("Policy descriptions new: %s, old: %s", descriptionList.size(), oldList.size()));

		for (Map.Entry<String, PolicyDescription> entry : descriptionList.entrySet()) {
			PolicyDescription value = entry.getValue();

			mPolicyDescriptionModelDao.save(value);
		}

		for (PolicyDescriptionModel model : oldList) {
			// Rows are matched on their type against the map keys, which parseData sets to each
			// description's type.
			if (!descriptionList.containsKey(model.type)) {
				mPolicyDescriptionModelDao.delete(model);
			}
		}
	}

	/**
	 * A null details object yields an empty string, not a page; null threat factors yield the page
	 * with an empty list.
	 */
	public String createHtmlDescription(AppThreatFactorsDetails threatFactorDetails) {
		if (threatFactorDetails == null) {
			LogServices.warning("got null threat factor details object");
			return "";
		}

		StringBuilder htmlDescription = new StringBuilder();
		String[] details = threatFactorDetails.getThreatFactors();

		if (details != null)
		{
			List<PolicyMitigationItem> descriptors = threatFactorsToDescription(details);

			for (PolicyMitigationItem item : descriptors) {
				htmlDescription.append(formatListItem(item.getDescription(),item.getRiskLevel()))
						.append("\n");
			}
		}
		else
		{
			LogServices.warning("got null threat factors for: " + threatFactorDetails.getHash());
		}

		return String.format(HTML, htmlDescription.toString());
	}

    /**
     * Same rendering as the details overload; a null array gives the template with an empty list.
     */
    public String createHtmlDescription(String[] tfs) {

        StringBuilder htmlDescription = new StringBuilder();

            if (tfs != null)
            {
                List<PolicyMitigationItem> descriptors = threatFactorsToDescription(tfs);
				
				for (PolicyMitigationItem item : descriptors) {
					htmlDescription.append(formatListItem(item.getDescription(),item.getRiskLevel()))
						.append("\n");
				}
			}
			
		return String.format(HTML, htmlDescription.toString());
	}

	/**
	 * Always reads the Application row, so that row must already be stored, and policy must be
	 * non-null. Any value other than the three known names gives an empty item that still carries
	 * the risk label.
	 */
	public String createPolicyHtml(String policy, RiskLevel riskLevel) {
		String description = "";

		PolicyDescriptionModel model = mPolicyDescriptionModelDao.findByType("Application");

		if (policy.equals("black_list")) {
			description = model.blackList;
		} else	if (policy.equals("white_list")) {
			description = model.whiteList;
		} else	if (policy.equals("user_approval")) {
			description = model.userApproval;
		}

		return String.format(HTML, formatListItem(description, riskLevel));
	}

	public String createAttributeHtml(String risk, RiskLevel riskLevel) {
        String description = "";

		// A missing row or an empty description leaves the slot empty, giving a page with an empty
		// list.
		ThreatFactorDescriptionModel model = mThreatFactorDescriptionModelDao.getByName(risk);

		if (model != null && !TextUtils.isEmpty(model.description)) {
            description = formatListItem(model.description, riskLevel);
        }

        return String.format(HTML, description);
    }

    /**
     * tfs must be non-null; names without a stored threat-factor row are skipped, so the result
     * can be shorter than the input.
     */
    public List<PolicyMitigationItem> threatFactorsToDescription(String[] tfs) {
        List<PolicyMitigationItem> descriptors = new ArrayList<>();

        for (String tf : tfs) {
            LogServices.verbose("creating description for: " + tf);

            ThreatFactorDescriptionModel model = mThreatFactorDescriptionModelDao.getByName(tf);

			if (model != null) {
                PolicyMitigationModel policyMitigationModel = mPolicyMitigationModelDao.findByName(tf);
				PolicyMitigationItem item;

				// With a mitigation row, the item is built from both rows. Without one, it carries
				// only the title and description at RiskLevel.UN, which formatListItem renders
				// with no risk label.
				if (policyMitigationModel != null) {
					item = new PolicyMitigationItem(policyMitigationModel, model);
                    LogServices.verbose("desc: " + item.toString());
				} else {
                    LogServices.info("no mitigations for: " + tf);

					item = new PolicyMitigationItem();
					item.setTitle(model.title);
					item.setDescription(model.description);
					item.setRiskLevel(RiskLevel.UN);
                }

                descriptors.add(item);
            } else {
				LogServices.info("no description for: " + tf);
            }
        }

        // Sorted by the natural ordering PolicyMitigationItem defines, so output order does not
        // follow input order.
        Collections.sort(descriptors);

        return descriptors;
    }
	
	private String formatListItem(String itemText, RiskLevel riskLevel) {
		String riskText;

		// riskLevel must be non-null, since a switch on a null enum throws NullPointerException;
		// UN and any other level fall to default and get no label.
		switch (riskLevel) {
			case HI:
				riskText = String.format(RISK_TEXT, resColorToHex(ColorRes.tf_description_high_risk),
						mContext.getString(StringRes.description_risk_high));
				break;
			case MD:
				riskText = String.format(RISK_TEXT, resColorToHex(ColorRes.tf_description_medium_risk),
						mContext.getString(StringRes.description_risk_medium));
				break;
			case LW:
				riskText = String.format(RISK_TEXT, resColorToHex(ColorRes.tf_description_low_risk),
						mContext.getString(StringRes.description_risk_low));
				break;

			default:
				riskText = "";
		}

		return String.format(LIST_ITEM, riskText, itemText);
	}

	private String resColorToHex(int resId) {
		String hex;

		try {
			// Masking with 0x00ffffff drops the alpha byte, and %06x pads to six lowercase digits;
			// for example, 0xFFFF0000 becomes #ff0000 and 0xFF0000FF becomes #0000ff.
			hex = String.format("#%06x", ContextCompat.getColor(mContext, resId) & 0x00ffffff);
		} catch (Exception e) {
			LogServices.error("Error parsing color", e);
			// Black is used when the resource lookup throws, so rendering continues.
			hex = "#000000";
		}

		LogServices.verbose("hex: " + hex);

		return hex;
	}
}
