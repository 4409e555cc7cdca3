// Stand-in for the Findaway AudioEngine SDK's DownloadRequest (the SDK is not served).
package io.audioengine.mobile;

import java.util.UUID;

/**
 * An order for the download engine: what to do ({@link Action}) with which chapters of a content
 * ({@link Type} says how far from the given part and chapter it reaches).
 */
public class DownloadRequest {

  /** What the engine does with the chapters the request names. */
  public enum Action {
    CANCEL,
    CANCEL_ALL,
    DELETE,
    DELETE_ALL
  }

  /** How many chapters the request covers, starting from its part and chapter. */
  public enum Type {
    /** Only the named chapter. */
    SINGLE,
    /** The named chapter and every chapter after it, then those before it. */
    TO_END_WRAP
  }

  private final String id;
  private final String contentId;
  private final int part;
  private final int chapter;
  private final String licenseId;
  private final Action action;
  private final Type type;
  private final boolean wifiOnly;

  /** A request that names the earlier request it refers to (a cancel names the download it stops). */
  public DownloadRequest(String id, String contentId, int part, int chapter, String licenseId,
      Action action, Type type, boolean wifiOnly) {
    this.id = id;
    this.contentId = contentId;
    this.part = part;
    this.chapter = chapter;
    this.licenseId = licenseId;
    this.action = action;
    this.type = type;
    this.wifiOnly = wifiOnly;
  }

  /** A new request, under a new random id. */
  public DownloadRequest(String contentId, int part, int chapter, String licenseId, Action action,
      Type type, boolean wifiOnly) {
    this(UUID.randomUUID().toString(), contentId, part, chapter, licenseId, action, type, wifiOnly);
  }

  public String getContentId() {
    return contentId;
  }

  public Action getAction() {
    return action;
  }

  @Override
  public String toString() {
    return "DownloadRequest{id=" + id + ", contentId=" + contentId + ", part=" + part
        + ", chapter=" + chapter + ", action=" + action + ", type=" + type + "}";
  }
}
