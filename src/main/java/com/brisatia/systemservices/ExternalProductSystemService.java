/*
 * Declares abstract operations that subclasses must implement to remove a product, or one chapter
 * of it, given a file path.
 */
package com.brisatia.systemservices;

public abstract class ExternalProductSystemService {
  public abstract void removeSingleFindawayProduct(String filePath);

  public abstract void removeSingleFindawayProductChapter(String filePath, long productId, long chapterId);
}
