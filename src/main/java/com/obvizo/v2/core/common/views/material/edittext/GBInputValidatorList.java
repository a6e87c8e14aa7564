package com.obvizo.v2.core.common.views.material.edittext;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;
import java.util.ArrayList;

/** The validators of an input. */
public class GBInputValidatorList extends ArrayList<GBUIInputValidator> {

    /** True when one of the validators rejects the text. */
    public boolean hasError(String text) {
        for (GBUIInputValidator validator : this) {
            if (!validator.isInputValid(text)) {
                return true;
            }
        }
        return false;
    }
}
