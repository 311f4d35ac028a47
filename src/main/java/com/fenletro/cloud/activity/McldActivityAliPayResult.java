package com.fenletro.cloud.activity;

/**
 * The answer of an Alipay payment, "resultStatus={9000};memo={...};result={...}", read into its
 * parts (9000: paid).
 */
public class McldActivityAliPayResult {
	private String resultStatus;

	public McldActivityAliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
