package com.brisatia.systemservice;

/**
 * Abstract contract to remove a product, or one chapter of it given the current chapter id;
 * subclasses provide both methods.
 */
public abstract class ExternalProductSystemService {

    public abstract void removeSingleFindawayProduct(
            String productId);

    public abstract void removeSingleFindawayProductChapter(
            String productId,
            long chapterId,
            long currentChapterId);
}
