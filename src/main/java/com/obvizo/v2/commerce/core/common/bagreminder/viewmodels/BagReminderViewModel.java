package com.obvizo.v2.commerce.core.common.bagreminder.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;

/** Shares the measured cell heights and the bag between the bag reminder and its cells. */
public class BagReminderViewModel extends ViewModel {

    public CommerceBagRepositoryData mCommerceBagRepositoryData = CommerceRepository.getInstance().getBagRepository();

    private final MutableLiveData<Integer> mItemCellHeight = new MutableLiveData<>();

    public MutableLiveData<Integer> getItemCellHeight() {
        return mItemCellHeight;
    }
}
