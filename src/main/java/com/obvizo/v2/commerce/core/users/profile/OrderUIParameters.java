/*
 * Holds the two fonts the orders list draws with. They are read from a section's design settings
 * under the COMMERCE_BAG design type, on top of what the base list-cell parameters load.
 */
package com.obvizo.v2.commerce.core.users.profile;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;

/** The fonts of an order's cells: those of the checkout's order lines. */
public class OrderUIParameters extends CommonListCellBaseUIParameters {

    public GBSettingsFont mSubtitleFont;
    public GBSettingsFont mInfosFont;

    /**
     * Returns this so creation and generation chain, as in
     * OrderUIParameters().generateParameters(id).
     */
    @Override
    public OrderUIParameters generateParameters(String sectionId) {
        super.generateParameters(sectionId);
        // The names cross over: the subtitle font takes the order item's title font, and the infos
        // font takes its subtitle font.
        mSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
        mInfosFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
        return this;
    }
}
