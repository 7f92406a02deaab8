package com.taldetor.android.api.model;

import java.util.ArrayList;

/**
 * The app's awards, looked up by identifier.
 */
public class AwardList extends ArrayList<Award> {

    private static final long serialVersionUID = 1L;

    /**
     * The award with this identifier, or null.
     */
    public Award getAwardWithIdentifier(String identifier) {
        for (Award award : this) {
            if (identifier != null && identifier.equals(award.getId())) {
                return award;
            }
        }
        return null;
    }
}
