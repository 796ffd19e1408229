package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.obvoza.model.policy.PolicyDescription;

/**
 * The texts describing the black list, white list and user approval of one policy type
 * ("Application" or "Property").
 */
@Table(name = PolicyDescriptionModel.TABLE_NAME)
public class PolicyDescriptionModel extends Model {

    public static final String TABLE_NAME = "policy_descriptions";

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_BLACK_LIST = "black_list";
    public static final String COLUMN_WHITE_LIST = "white_list";
    public static final String COLUMN_USER_APPROVAL = "user_approval";

    @Column(name = COLUMN_TYPE)
    public String type;

    @Column(name = COLUMN_BLACK_LIST)
    public String blackList;

    @Column(name = COLUMN_WHITE_LIST)
    public String whiteList;

    @Column(name = COLUMN_USER_APPROVAL)
    public String userApproval;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public PolicyDescriptionModel() {
    }

    public PolicyDescriptionModel(PolicyDescription description) {
        clone(description);
    }

    /**
     * Copies the texts of description into this row; the row's id stays.
     */
    public void clone(PolicyDescription description) {
        type = description.getType();
        blackList = description.getBlackList();
        whiteList = description.getWhiteList();
        userApproval = description.getUserApproval();
    }

    @Override
    public String toString() {
        return String.format("PolicyDescriptionModel [type: %s, blackList: %s, whiteList: %s, userApproval: %s]", type,
                blackList, whiteList, userApproval);
    }
}
