CREATE TABLE IF NOT EXISTS videolar (
    syncID INTEGER PRIMARY KEY,
    tur TEXT DEFAULT '',
    sef_baslik TEXT DEFAULT '',
    baslik TEXT DEFAULT '',
    aciklama TEXT DEFAULT '',
    sunucu1 TEXT DEFAULT '',
    sunucu2 TEXT DEFAULT '',
    youtubeURL TEXT DEFAULT '',
    sure TEXT DEFAULT '',
    fileSize INTEGER DEFAULT 0,
    status TEXT DEFAULT 'new',
    tarih INTEGER DEFAULT 0,
    download TEXT DEFAULT '',
    downloadsTime INTEGER DEFAULT 0
);
CREATE INDEX IF NOT EXISTS videolar_tur_tarih ON videolar (tur, tarih);

CREATE TABLE IF NOT EXISTS dualar (
    syncID INTEGER PRIMARY KEY,
    baslik TEXT DEFAULT '',
    sefBaslik TEXT DEFAULT '',
    tur TEXT DEFAULT '',
    turkish TEXT DEFAULT '',
    latin TEXT DEFAULT '',
    arabic TEXT DEFAULT '',
    icerik TEXT DEFAULT '',
    tarih INTEGER DEFAULT 0,
    status TEXT DEFAULT 'new'
);

CREATE TABLE IF NOT EXISTS kitaplar (
    id INTEGER PRIMARY KEY,
    isim TEXT DEFAULT '',
    aciklama TEXT DEFAULT '',
    durum TEXT DEFAULT '',
    kitapAdi TEXT DEFAULT '',
    author TEXT DEFAULT '',
    authorName TEXT DEFAULT '',
    sortName TEXT DEFAULT ''
);

CREATE TABLE IF NOT EXISTS bildirimler (
    syncID INTEGER PRIMARY KEY,
    notifyTitle TEXT DEFAULT '',
    notifyType TEXT DEFAULT '',
    notifyStatus TEXT DEFAULT 'new',
    notifyContent INTEGER DEFAULT 0,
    notifyImageURL TEXT DEFAULT '',
    notifyDate INTEGER DEFAULT 0,
    notifyDesc TEXT DEFAULT ''
);

CREATE TABLE IF NOT EXISTS dosyalar (
    fetchID INTEGER PRIMARY KEY AUTOINCREMENT,
    contentID INTEGER DEFAULT 0,
    downloadSefBaslik TEXT DEFAULT '',
    downloadTitle TEXT DEFAULT '',
    downloadType TEXT DEFAULT '',
    downloadStatus INTEGER DEFAULT 900,
    downloadDate INTEGER DEFAULT 0,
    downloadURL TEXT DEFAULT '',
    downloadFilePath TEXT DEFAULT '',
    downloadHeaders TEXT DEFAULT '',
    writtenBytes INTEGER DEFAULT 0,
    fileSize INTEGER DEFAULT 0,
    error INTEGER DEFAULT 0,
    priority INTEGER DEFAULT 0,
    progress INTEGER DEFAULT 0
);
CREATE INDEX IF NOT EXISTS dosyalar_url ON dosyalar (downloadURL);

CREATE TABLE IF NOT EXISTS playlist (
    contentID INTEGER PRIMARY KEY,
    rateDate INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS mediabookmark (
    contentID INTEGER PRIMARY KEY,
    lastSavePosition INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS bookmark (
    bookmarkId INTEGER PRIMARY KEY AUTOINCREMENT,
    contentId INTEGER DEFAULT 0,
    tur TEXT DEFAULT '',
    pageNumber INTEGER DEFAULT 0,
    contentTitle TEXT DEFAULT '',
    lang INTEGER DEFAULT 0,
    lastRead INTEGER DEFAULT 0
);
CREATE INDEX IF NOT EXISTS bookmark_content ON bookmark (contentId, tur, lang);

-- Page texts (HTML). Rows of one content are read in rowid order and joined with
-- PageReader.PAGE_MARKER ("<!--page-->"); a row may itself hold several pages split by that marker.
CREATE TABLE IF NOT EXISTS pages (
    contentId INTEGER DEFAULT 0,
    type TEXT DEFAULT '',
    lang INTEGER DEFAULT 0,
    text TEXT DEFAULT ''
);
CREATE INDEX IF NOT EXISTS pages_content ON pages (type, contentId, lang);

PRAGMA user_version = 1;
