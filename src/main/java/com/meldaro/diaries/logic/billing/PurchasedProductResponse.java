/*
 * Holds a purchased product's id and its token as a value: two instances are equal when both
 * fields match, nulls included, and they hash the same way. Only the product id can be read from
 * outside; the token shows up only in equality, hashing and the text form.
 */
package com.meldaro.diaries.logic.billing;

import kotlin.jvm.internal.Intrinsics;

public final class PurchasedProductResponse {

    private String productId;
    private String token;

    public PurchasedProductResponse(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    public final String getProductId() {
        return this.productId;
    }

    @Override
    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof PurchasedProductResponse) {
                PurchasedProductResponse other = (PurchasedProductResponse)o;
                if(Intrinsics.areEqual(this.productId, other.productId) && Intrinsics.areEqual(this.token, other.token)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.productId;
        // Combines the two hashes as productId hash times 31 plus token hash, with null counting
        // as 0, so two null fields hash to 0.
        int result = (value != null?value.hashCode():0) * 31;
        value = this.token;
        return result + (value != null?value.hashCode():0);
    }

    @Override
    public String toString() {
        return "IapPurchasedProductResponse(productId=" + this.productId + ", token=" + this.token + ")";
    }
}
