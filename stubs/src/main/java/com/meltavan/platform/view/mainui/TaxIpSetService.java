/* Stand-in for the platform's interface of the service giving the tax-authentication host's address. */
package com.meltavan.platform.view.mainui;

public interface TaxIpSetService {

    String getNetworkIdentificationIp();
}
