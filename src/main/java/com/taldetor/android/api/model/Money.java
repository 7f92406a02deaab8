package com.taldetor.android.api.model;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An amount of the game's virtual currency, read from and written to {"amount": ...}.
 */
public class Money implements Comparable<Money> {
	private BigDecimal amount = BigDecimal.ZERO;

	public Money(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * A missing "amount" leaves zero; the amount may be a JSON number or a numeric string.
	 */
	public Money(JSONObject jo) throws JSONException {
		if (jo.has("amount")) {
			this.amount = new BigDecimal(jo.getString("amount"));
		}
	}

	public BigDecimal getAmount() {
		return this.amount;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("amount", this.amount.toPlainString());

		return jo;
	}

	public int compareTo(Money other) {
		return this.amount.compareTo(other.amount);
	}
}
