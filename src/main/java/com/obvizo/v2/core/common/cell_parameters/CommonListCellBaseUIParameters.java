package com.obvizo.v2.core.common.cell_parameters;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.data.SettingsConstants;

/** The UI parameters every list cell shares: its section and its thumbnail format. */
public class CommonListCellBaseUIParameters extends BaseUIParameters {

    public String mSectionId;
    public SettingsConstants.ThumbFormat mThumbFormat;

    public CommonListCellBaseUIParameters generateParameters(String sectionId) {
        mSectionId = sectionId;
        return this;
    }
}
