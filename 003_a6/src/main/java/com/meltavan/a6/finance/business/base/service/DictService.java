package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CM_BankLineDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_EmployeeWADealing;
import com.meltavan.a6.finance.business.base.dealing.CM_MaterialDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_StoreDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_UnitDealing;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.FA_CAlterModeDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_CurrencyDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_PeriodDealing;
import com.meltavan.a6.finance.business.base.dealing.ItemGL_ReveOutAcctTypeDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ClassDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ItemDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_TaxRateTableDealing;

/**
 * Holds collaborators that are injected only through setters, with no constructor; each field
 * stays null until its setter has been called.
 */
public class DictService {
	boolean test = true;
	
	private DictManager dictManager;
	private CM_UnitDealing UnitDealing;
	/**
	 * This field shares its type's simple name, so inside this class FA_CAlterModeDealing as an
	 * expression means the field, and static members of that type need the fully qualified name.
	 */
	private FA_CAlterModeDealing FA_CAlterModeDealing;
	private GL_PeriodDealing PeriodDealing;
	private WA_TaxRateTableDealing TaxRateTableDealing;
	private CM_StoreDealing StoreDealing;
	private CM_MaterialDealing MaterialDealing;
	private WA_ItemDealing ItemDealing;
	private WA_ClassDealing ClassDealing;
	private TreeCommonBus treeCommonBus;
	private CommonDealing commonDealing;
	private CM_EmployeeWADealing employeeWADealing;
	private GL_CurrencyDealing currencyDealing;
	private CM_BankLineDealing bankLineDealing;
	private GL_AccountDealing accountDealing;
	private ItemGL_ReveOutAcctTypeDealing itemGL_ReveOutAcctTypeDealing;

	public void setItemGL_ReveOutAcctTypeDealing(ItemGL_ReveOutAcctTypeDealing itemGL_ReveOutAcctTypeDealing) {
		this.itemGL_ReveOutAcctTypeDealing = itemGL_ReveOutAcctTypeDealing;
	}
	public void setAccountDealing(GL_AccountDealing accountDealing) {
		this.accountDealing = accountDealing;
	}
	public void setBankLineDealing(CM_BankLineDealing bankLineDealing) {
		this.bankLineDealing = bankLineDealing;
	}
	public void setCurrencyDealing(GL_CurrencyDealing currencyDealing) {
		this.currencyDealing = currencyDealing;
	}
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}
	public void setTreeCommonBus(TreeCommonBus tree) {
		this.treeCommonBus = tree;
	}

	/**
	 * No this. is needed because the capitalized field name differs from the parameter; giving the
	 * parameter the field's exact name would turn this into a self-assignment.
	 */
	public void setPeriodDealing(GL_PeriodDealing periodDealing) {
		PeriodDealing = periodDealing;
	}
	/**
	 * The setter name does not match the field, so the property is exposed as manager, not
	 * dictManager.
	 */
	public void setManager(DictManager manager) {
		this.dictManager = manager;
	}
	public void setUnitDealing(CM_UnitDealing unit) {
		this.UnitDealing = unit;
	}
	public void setAlterModeDealing(FA_CAlterModeDealing cAlterModeDealing) {
		FA_CAlterModeDealing = cAlterModeDealing;
	}
	public void setStoreDealing(CM_StoreDealing storeDealing) {
		StoreDealing = storeDealing;
	}
	public void setMaterialDealing(CM_MaterialDealing materialDealing) {
		MaterialDealing = materialDealing;
	}
	public void setClassDealing(WA_ClassDealing classDealing) {
		ClassDealing = classDealing;
	}
	public void setTaxRateTableDealing(WA_TaxRateTableDealing taxRateTableDealing) {
		TaxRateTableDealing = taxRateTableDealing;
	}
	public void setItemDealing(WA_ItemDealing itemDealing) {
		ItemDealing = itemDealing;
	}
	public void setEmployeeWADealing(CM_EmployeeWADealing employeeWADealing) {
		this.employeeWADealing = employeeWADealing;
	}

	private String dictVersionChange="";
	
	
}
