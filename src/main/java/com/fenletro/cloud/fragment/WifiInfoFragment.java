package com.fenletro.cloud.fragment;

import com.fenletro.cloud.bean.mcld.mcld_cls_network;

/**
 * Wifi page of McldActivityNetworkTab: the network the device joined and its addresses. It asks
 * the device when the page is first selected (getNetworkInfo).
 */
public class WifiInfoFragment extends EtherInfoFragment {

	@Override
	mcld_cls_network pickNetwork(mcld_cls_network[] networks) {
		for (mcld_cls_network network : networks) {
			if ("ra0".equals(network.token)) {
				return network;
			}
		}
		return null;
	}
}
