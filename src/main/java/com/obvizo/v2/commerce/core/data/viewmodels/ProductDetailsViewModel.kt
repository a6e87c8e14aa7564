package com.obvizo.v2.commerce.core.data.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData.DropdownOptionDisplay
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBProduct
import com.obvizo.v2.core.data.commerce.models.GBVariant

/**
 * The state of a product's page and quick-buy popup, scoped to the activity and keyed by product id:
 * the selected variant, one option row per product option, the quantity to add and whether adding
 * to the bag is under way. Selecting a variant resets the quantity to 1.
 */
class ProductDetailsViewModel : ViewModel() {

    private val mRepository = CatalogProductDetailsRepositoryData()
    private var mProduct: GBProduct? = null
    private var mProductId: String? = null
    private val mVariantDetails = MutableLiveData<GBVariant>()
    private val mDisplayedOptions = MutableLiveData<List<DropdownOptionDisplay?>?>()

    val variantDetailsLiveData: LiveData<GBVariant> = mVariantDetails
    val displayedOptions: LiveData<List<DropdownOptionDisplay?>?> = mDisplayedOptions
    val isAddingToCart = MutableLiveData<Boolean>()
    val productQuantity = MutableLiveData<Int>()
    var isUIInitialized = false

    fun setIsUIInitialized(value: Boolean) {
        isUIInitialized = value
    }

    /** Loads the product and selects the variant of variantId, or its first variant. */
    fun initializeViewModel(productId: String, variantId: String?) {
        mProductId = productId
        mRepository.loadProduct(productId, object : CommerceAPIManagerListener<GBProduct> {
            override fun onRequestResponse(responseApi: CommerceAPIResponse<GBProduct>) {
                if (!responseApi.isSuccess) return
                mProduct = responseApi.dataResponse
                val variants = mProduct?.variants.orEmpty()
                (variants.firstOrNull { it.id == variantId } ?: variants.firstOrNull())?.let { selectVariant(it) }
            }
        })
    }

    fun getProductId(): String? = mProductId

    /** How many of the selected variant can still go into the bag: its stock less the bag's quantity; -1 for no limit. */
    fun getAvailableStock(): Int? {
        val variant = mVariantDetails.value ?: return null
        if (variant.stock == -1) return -1
        val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value
        return variant.stock - (bag?.items?.firstOrNull { it.variant.id == variant.id }?.quantity ?: 0)
    }

    /**
     * Picks a value of one option: selects the variant that has it along with the other options'
     * current values, else the first variant that has it.
     */
    fun selectOptionValue(name: String, value: String) {
        val wanted = mVariantDetails.value?.option_values.orEmpty().associate { it.name to it.value } + (name to value)
        val variants = mProduct?.variants.orEmpty()
        (variants.firstOrNull { v -> v.option_values.all { wanted[it.name] == it.value } }
            ?: variants.firstOrNull { v -> v.option_values.any { it.name == name && it.value == value } })?.let { selectVariant(it) }
    }

    private fun selectVariant(variant: GBVariant) {
        mVariantDetails.value = variant
        mDisplayedOptions.value = mProduct?.options?.map { option ->
            DropdownOptionDisplay(option.name, option.values, variant.option_values.firstOrNull { it.name == option.name }?.value)
        }
        productQuantity.value = 1
    }
}
