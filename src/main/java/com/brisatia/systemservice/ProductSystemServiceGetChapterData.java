/*
 * Result of fetching one chapter by id: the Response, the product the chapter belongs to and the
 * chapter itself, taken from the answer's product and chapter objects. Both are parsed whatever
 * the outcome, so the response decides whether they hold data.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

public final class ProductSystemServiceGetChapterData {

    /*package*/ final Response mResponse;

    /*package*/ final Product mProduct;

    /*package*/ final ProductChapter mChapter;

    public ProductSystemServiceGetChapterData(
            Response response,
            Product product,
            ProductChapter chapter) {
        this.mResponse = response;
        this.mProduct = product;
        this.mChapter = chapter;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Product getProduct() {
        return mProduct;
    }

    public ProductChapter getChapter() {
        return mChapter;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetChapterData{" +
                "mResponse=" + mResponse +
                "," + "mProduct=" + mProduct +
                "," + "mChapter=" + mChapter +
                "}";
    }
}
