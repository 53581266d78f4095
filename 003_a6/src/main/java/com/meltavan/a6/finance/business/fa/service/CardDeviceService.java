/*
 * Manages the device rows of a card in FA_CardDevice, which are tied to their head record by
 * cHeadGUID. It turns query maps into CardDevice objects, copies a device list under a new head
 * with fresh keys, deletes every row of a head and inserts a list in one batch. Deleting by head
 * and then saving lets a caller replace a head's devices.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.fa.model.CardDevice;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class CardDeviceService {

	private DbSvr db;

	public CardDeviceService() {
		this.db = DbSvr.getDbService(null);
	}

	public CardDeviceService(DbSvr db) {
		this.db = db;
	}

	/**
	 * Removes every row whose cHeadGUID matches, however many there are.
	 */
	public void deleteCardDevices(String cGUID) {
		db.update("delete from FA_CardDevice where cHeadGUID=?", new Object[] { cGUID });
	}

	public List<CardDevice> copyCardDevice(String cguid, List<CardDevice> cardDevices) {
		List<CardDevice> deviceList = new ArrayList<CardDevice>();
		// A null input gives an empty list. Each copy gets a new key from SimpleKey and the given
		// head GUID, so the copies can be inserted without reusing the originals' keys.
		if (cardDevices == null) {
			return deviceList;
		}
		for (CardDevice cd : cardDevices) {
			CardDevice cdLine = new CardDevice(cd);
			cdLine.setCguid(SimpleKey.getInstance().genKey());
			cdLine.setHeadGUID(cguid);
			deviceList.add(cdLine);
		}
		return deviceList;
	}

	public List<CardDevice> getCardDevice(List<Map> cardDevices) {
		List<CardDevice> result = new ArrayList<CardDevice>();
		// Null or empty input gives null rather than an empty list, so callers must check for
		// null.
		if (cardDevices == null || cardDevices.isEmpty()) {
			return null;
		}
		for (Map cardDevice : cardDevices) {
			result.add(new CardDevice(cardDevice));
		}
		return result;
	}

	public List<CardDevice> getCardDevices(List<Map> cardDevices, String... keepKeys) {

		if (CollectionUtils.isEmpty(cardDevices)) {
			return null;
		}

		List<CardDevice> cardDeviceList = new ArrayList<CardDevice>();
		for (Map cardDevice : cardDevices) {
			CardDevice cd = new CardDevice(cardDevice);
			// After construction, each named key is set again from the source map. A key missing
			// from the map is passed as null.
			for (String key : keepKeys) {
				cd.set(key, cardDevice.get(key));
			}
			cardDeviceList.add(cd);
		}
		return cardDeviceList;
	}

	public void saveCardDevices(List<CardDevice> cds) {
		List<Eso> esos = new ArrayList<Eso>();
		for (CardDevice cd : cds) {
			Crud insertCardDevice = new Crud("FA_CardDevice");
			insertCardDevice.defineValue(cd);
			esos.add(insertCardDevice.getInsertEso());
		}
		// All inserts go through one executeAllEso call, with one insert Eso per device.
		db.executeAllEso(esos);
	}

}
