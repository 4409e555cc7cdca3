-- The app's local database: one table for each record that a repository in com.brisatia.repository
-- stores. A record's field mName is the column "name". Dates are epoch milliseconds, flags 0 or 1,
-- and maps, lists and nested records JSON text, as com.brisatia.core.RecordJson writes them.
-- LocalDatabase runs this once, when it creates the database file.

CREATE TABLE "local_bookmark" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "chapterId" INTEGER NOT NULL DEFAULT 0,
    "catalogId" INTEGER NOT NULL DEFAULT 0,
    "catalogType" TEXT,
    "time" INTEGER NOT NULL DEFAULT 0,
    "remoteId" INTEGER NOT NULL DEFAULT 0,
    "bookmarkedAt" INTEGER,
    "token" TEXT,
    "notes" TEXT,
    "revision" INTEGER NOT NULL DEFAULT 0,
    "uploaded" INTEGER NOT NULL DEFAULT 0,
    "removed" INTEGER NOT NULL DEFAULT 0,
    "type" TEXT,
    "data" TEXT,
    "createdAt" INTEGER,
    "updatedAt" INTEGER
);

CREATE TABLE "local_pause" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "chapterId" INTEGER NOT NULL DEFAULT 0,
    "catalogId" INTEGER NOT NULL DEFAULT 0,
    "catalogType" TEXT,
    "time" INTEGER NOT NULL DEFAULT 0,
    "pausedAt" INTEGER,
    "token" TEXT,
    "uploaded" INTEGER NOT NULL DEFAULT 0,
    "type" TEXT,
    "seasonId" INTEGER NOT NULL DEFAULT 0,
    "chapterOrder" TEXT,
    "data" TEXT,
    "createdAt" INTEGER
);

-- The product of a saved product is kept in the product table, by catalogId.
CREATE TABLE "my_product" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "catalogId" INTEGER NOT NULL DEFAULT 0,
    "listId" INTEGER NOT NULL DEFAULT 0,
    "downloaded" INTEGER NOT NULL DEFAULT 0,
    "downloadedPartial" INTEGER NOT NULL DEFAULT 0,
    "source" TEXT,
    "removed" INTEGER NOT NULL DEFAULT 0,
    "createdAt" INTEGER
);

-- The chapter of a saved chapter is kept in the product_chapter table, by chapterId.
CREATE TABLE "my_product_chapter" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "chapterId" INTEGER NOT NULL DEFAULT 0,
    "catalogId" INTEGER NOT NULL DEFAULT 0,
    "downloaded" INTEGER NOT NULL DEFAULT 0,
    "createdAt" INTEGER
);

CREATE TABLE "download" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "itemType" TEXT,
    "catalogId" INTEGER NOT NULL DEFAULT 0,
    "catalogType" TEXT,
    "chapterId" INTEGER NOT NULL DEFAULT 0,
    "newsItemId" INTEGER NOT NULL DEFAULT 0,
    "engine" TEXT,
    "data" TEXT,
    "sizeInBytes" INTEGER NOT NULL DEFAULT 0,
    "downloaded" INTEGER NOT NULL DEFAULT 0,
    "createdAt" INTEGER
);

CREATE TABLE "event" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "type" TEXT,
    "data" TEXT,
    "uploaded" INTEGER NOT NULL DEFAULT 0,
    "createdAt" INTEGER
);

CREATE TABLE "purchase" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "type" TEXT,
    "orderId" TEXT,
    "data" TEXT,
    "uploaded" INTEGER NOT NULL DEFAULT 0,
    "createdAt" INTEGER,
    "updatedAt" INTEGER
);

CREATE TABLE "search_item" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "type" TEXT,
    "text" TEXT,
    "createdAt" INTEGER
);

CREATE TABLE "news_channel" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "newsChannelId" INTEGER NOT NULL DEFAULT 0,
    "name" TEXT,
    "icon" TEXT,
    "following" INTEGER NOT NULL DEFAULT 0,
    "notify" INTEGER NOT NULL DEFAULT 0,
    "weight" INTEGER NOT NULL DEFAULT 0,
    "amountUnread" INTEGER NOT NULL DEFAULT 0,
    "adsData" TEXT,
    "freeContent" INTEGER NOT NULL DEFAULT 0,
    "viewedAt" INTEGER,
    "createdAt" INTEGER,
    "updatedAt" INTEGER
);

CREATE TABLE "my_news_item" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "newsItemId" INTEGER NOT NULL DEFAULT 0,
    "newsItem" TEXT,
    "downloaded" INTEGER NOT NULL DEFAULT 0,
    "removed" INTEGER NOT NULL DEFAULT 0,
    "createdAt" INTEGER
);

CREATE TABLE "ai_chat_thread" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "uuid" TEXT,
    "catalogId" INTEGER NOT NULL DEFAULT 0,
    "title" TEXT,
    "read" INTEGER NOT NULL DEFAULT 0,
    "unreadCount" INTEGER NOT NULL DEFAULT 0,
    "lastMessageReceivedAt" INTEGER,
    "createdAt" INTEGER,
    "updatedAt" INTEGER
);

CREATE TABLE "ai_chat_message" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "threadId" INTEGER NOT NULL DEFAULT 0,
    "threadUuid" TEXT,
    "parentMessageUuid" TEXT,
    "uuid" TEXT,
    "type" TEXT,
    "message" TEXT,
    "audio" TEXT,
    "read" INTEGER NOT NULL DEFAULT 0,
    "sequence" INTEGER NOT NULL DEFAULT 0,
    "durationMs" INTEGER NOT NULL DEFAULT 0,
    "status" TEXT,
    "createdAt" INTEGER
);

CREATE TABLE "findaway_licence" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "catalogId" INTEGER NOT NULL DEFAULT 0,
    "licence" TEXT,
    "createdAt" INTEGER
);

CREATE TABLE "product" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "catalogId" INTEGER NOT NULL DEFAULT 0 UNIQUE,
    "catalogType" TEXT,
    "status" TEXT,
    "coverImage" TEXT,
    "title" TEXT,
    "subtitle" TEXT,
    "author" TEXT,
    "publisher" TEXT,
    "narrator" TEXT,
    "synopsis" TEXT,
    "revision" INTEGER NOT NULL DEFAULT 0,
    "kbSize" INTEGER NOT NULL DEFAULT 0,
    "freeContent" INTEGER NOT NULL DEFAULT 0,
    "engine" TEXT,
    "engineData" TEXT,
    "duration" INTEGER NOT NULL DEFAULT 0,
    "expireDate" INTEGER,
    "notifyExpiration" INTEGER NOT NULL DEFAULT 0,
    "sampleAudio" TEXT,
    "epubPreview" TEXT,
    "pdfPreview" TEXT,
    "libraries" TEXT,
    "isSerie" INTEGER NOT NULL DEFAULT 0,
    "serieId" INTEGER NOT NULL DEFAULT 0,
    "productUrl" TEXT,
    "mostCommonColor" TEXT,
    "chapterSequenceOrder" TEXT,
    "businessModelSale" INTEGER NOT NULL DEFAULT 0,
    "businessModelCustomerSale" INTEGER NOT NULL DEFAULT 0,
    "businessModelPool" INTEGER NOT NULL DEFAULT 0,
    "businessModelBox" INTEGER NOT NULL DEFAULT 0,
    "businessModelCredit" INTEGER NOT NULL DEFAULT 0,
    "suggestedPlans" TEXT,
    "analyticsCategoryName" TEXT,
    "analyticsSubcategoryName" TEXT,
    "seasons" TEXT,
    "isPodcast" INTEGER NOT NULL DEFAULT 0,
    "hasFreeChapters" INTEGER NOT NULL DEFAULT 0,
    "chapterOrder" TEXT,
    "mainSubscriptionPlanId" INTEGER NOT NULL DEFAULT 0,
    "isMiniSeries" INTEGER NOT NULL DEFAULT 0,
    "ranking" REAL NOT NULL DEFAULT 0,
    "audience" INTEGER NOT NULL DEFAULT 0,
    "favoriteCount" INTEGER NOT NULL DEFAULT 0,
    "hasChannel" INTEGER NOT NULL DEFAULT 0,
    "catalogPlus" INTEGER NOT NULL DEFAULT 0,
    "catalogPlusStartDate" INTEGER,
    "catalogPlusEndDate" INTEGER,
    "hasDimoAssistant" INTEGER NOT NULL DEFAULT 0,
    "createdAt" INTEGER
);

CREATE TABLE "product_chapter" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT,
    "chapterId" INTEGER NOT NULL DEFAULT 0 UNIQUE,
    "catalogId" INTEGER NOT NULL DEFAULT 0,
    "title" TEXT,
    "sequence" INTEGER NOT NULL DEFAULT 0,
    "fileUrl" TEXT,
    "revision" INTEGER NOT NULL DEFAULT 0,
    "duration" INTEGER NOT NULL DEFAULT 0,
    "kbSize" INTEGER NOT NULL DEFAULT 0,
    "coverImage" TEXT,
    "synopsis" TEXT,
    "audio" TEXT,
    "audioType" TEXT,
    "mostCommonColor" TEXT,
    "pubDate" INTEGER,
    "seasonId" INTEGER NOT NULL DEFAULT 0,
    "freeContent" INTEGER NOT NULL DEFAULT 0,
    "chapterType" TEXT,
    "mediaType" TEXT,
    "ranking" REAL NOT NULL DEFAULT 0,
    "audience" INTEGER NOT NULL DEFAULT 0,
    "createdAt" INTEGER
);
