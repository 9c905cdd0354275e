/*
 * Keeps only resultStatus from the raw payV2 map; a map without that key leaves it null.
 */
package com.valnonor.sdk.domain;

import java.util.Map;

/**
 * What Alipay's PayTask.payV2 answers; resultStatus "9000" means paid.
 */
public class AlipayResult {
    private String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
