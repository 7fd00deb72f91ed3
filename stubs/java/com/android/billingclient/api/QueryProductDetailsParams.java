// Stand-in for Google Play Billing, whose client binds only to Google Play's billing service.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            params.products = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static class Product {
        String productId;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            /** Every product in this store is a one-time product. */
            public Builder setProductType(String productType) {
                return this;
            }

            /**
             * Play's Product build throws when no id or type was set; this stub build checks
             * neither and ignores the type.
             */
            public Product build() {
                return product;
            }
        }
    }
}
