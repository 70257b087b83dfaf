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

-- Sample content, written for this project: the app reads dualar, kitaplar and the page texts from here alone,
-- and its refreshes post the stored syncIDs, so each list starts from a stored row.
INSERT INTO dualar (syncID, baslik, sefBaslik, tur, turkish, latin, arabic, icerik, tarih, status) VALUES
    (1, 'Sabah Duası', 'sabah-duasi', 'dua', 'Sabah için kısa bir dua.', 'Sabah duasının okunuşu.', 'دعاء الصباح', '', 1700000100, 'new'),
    (2, 'Cuma Gününün Fazileti', 'cuma-gununun-fazileti', 'fazilet', 'Cuma gününün faziletleri.', '', 'EmptyArea', '', 1700000200, 'old'),
    (3, 'Akşam Virdi', 'aksam-virdi', 'vird', 'Akşam okunan kısa bir vird.', 'Akşam virdinin okunuşu.', 'ورد المساء', '', 1700000300, 'old');

INSERT INTO pages (contentId, type, lang, text) VALUES
    (1, 'dua', 1, '<p>Rabbim, bu sabahı bize hayırlı eyle.</p><!--page--><p>Gün boyunca bizi doğru yoldan ayırma.</p>'),
    (1, 'dua', 2, '<p>Sabah duasının birinci sayfasının okunuşu.</p><!--page--><p>Sabah duasının ikinci sayfasının okunuşu.</p>'),
    (1, 'dua', 3, '<p>اللهم اجعل صباحنا خيرا</p><!--page--><p>واهدنا الصراط المستقيم</p>'),
    (2, 'dua', 1, '<p>Cuma, haftanın en kıymetli günüdür.</p><!--page--><p>O gün dua etmek ve birbirini ziyaret etmek tavsiye edilir.</p>'),
    (3, 'vird', 1, '<p>Akşam olunca kalbini Rabbine çevir.</p><!--page--><p>Günün şükrünü eda et.</p>'),
    (3, 'vird', 2, '<p>Akşam virdinin okunuşu.</p>'),
    (3, 'vird', 3, '<p>ورد المساء</p>'),
    (1, 'hayat', 0, '<p>Bağdat''ta yaşamış büyük bir âlim ve mutasavvıftır.</p><!--page--><p>Gençliğinde ilim tahsil etmiş, ömrünü talebe yetiştirmeye adamıştır.</p>'),
    (1, 'eserler', 0, '<p>Sohbetleri ve öğütleri talebeleri tarafından kitaplara geçirilmiştir.</p>'),
    (1, 'turbe', 0, '<p>Türbesi Bağdat''tadır ve her yıl pek çok ziyaretçi ağırlar.</p>'),
    (1, 'meviza', 0, '<p>Nasihat, kalbi uyandıran sözdür. Dinleyene fayda verir.</p><!--page--><p>Her gün bir öğüt dinle ve üzerinde düşün.</p>');

INSERT INTO kitaplar (id, isim, aciklama, durum, kitapAdi, author, authorName, sortName) VALUES
    (1, 'Altın Öğütler', 'Kısa öğütlerin sesli kitabı.', 'aktif', 'altinogutler', 'geylani', 'Abdülkadir Geylânî', 'A'),
    (2, 'Hak Yolcusunun Düsturları', 'Hak yolcusuna yol gösteren düsturlar.', 'aktif', 'hakyolcusunundusturlari', 'geylani', 'Abdülkadir Geylânî', 'H'),
    (3, 'Tezkiretü''l-Evliya', 'Evliyanın hayatları ve sözleri.', 'aktif', 'tezkiretulevliya', 'attar', 'Feridüddin Attâr', 'T'),
    (4, 'İhyâu Ulûmi''d-Dîn', 'Din ilimlerini ihya eden eser.', 'aktif', 'ihyauulumiddin', 'gazali', 'İmam Gazâlî', 'I'),
    (5, 'Minhâcü''l-Âbidîn', 'İbadet yolunun basamakları.', 'aktif', 'minhaculabidin', 'gazali', 'İmam Gazâlî', 'M'),
    (6, 'Müzekki''n-Nüfûs', 'Nefsin arınması üzerine.', 'aktif', 'muzekkinnufus', 'esrefoglu', 'Eşrefoğlu Rûmî', 'M'),
    (7, 'Kalplerin Keşfi', 'Kalbin hallerini anlatan eser.', 'aktif', 'kalplerinkesfi', 'gazali', 'İmam Gazâlî', 'K');

INSERT INTO videolar (syncID, tur, sef_baslik, baslik, aciklama, sunucu2, sure, fileSize, status, tarih) VALUES
    (101, 'ogut', 'sabrin-meyvesi', 'Sabrın Meyvesi', 'Sabır üzerine bir öğüt.', 'http://www.content-host.example/media/ogut-101.mp4', '02:10', 20480, 'old', 1700000100),
    (401, 'altinogutler', 'altin-ogutler-birinci-bolum', 'Altın Öğütler Birinci Bölüm', 'Sesli öğütlerin ilki.', 'http://www.bookservice.example/media/altinogutler-401.mp3', '02:10', 20480, 'old', 1700000100),
    (201, 'hakyolcusunundusturlari', 'birinci-bolum', 'Birinci Bölüm', 'Hak yolcusunun ilk düsturu.', 'http://www.bookservice.example/media/hakyolcusu-201.mp3', '12:30', 40960, 'old', 1700000100),
    (301, 'tezkiretulevliya', 'evliyanin-hayati', 'Evliyanın Hayatı', 'Tezkire''nin ilk bölümü.', 'http://www.bookservice.example/media/tezkire-301.mp3', '10:00', 32768, 'old', 1700000100),
    (601, 'ihyauulumiddin', 'ilmin-fazileti', 'İlmin Fazileti', 'İhyanın ilk bölümü.', 'http://www.bookservice.example/media/ihya-601.mp3', '08:10', 28672, 'old', 1700000100),
    (701, 'minhaculabidin', 'ilim-basamagi', 'İlim Basamağı', 'İbadet yolunun ilk basamağı.', 'http://www.bookservice.example/media/minhac-701.mp3', '07:40', 24576, 'old', 1700000100),
    (801, 'muzekkinnufus', 'nefsin-halleri', 'Nefsin Halleri', 'Nefsin arınmasına giriş.', 'http://www.bookservice.example/media/muzekkin-801.mp3', '09:05', 28672, 'old', 1700000100),
    (901, 'kalplerinkesfi', 'kalbin-uyanisi', 'Kalbin Uyanışı', 'Kalplerin keşfinin ilk bölümü.', 'http://www.bookservice.example/media/kalplerinkesfi-901.mp3', '06:50', 20480, 'old', 1700000100);

INSERT INTO bildirimler (syncID, notifyTitle, notifyType, notifyStatus, notifyContent, notifyImageURL, notifyDate, notifyDesc) VALUES
    (2001, 'Yeni öğüt: Sadakat', 'altinogutler', 'new', 105, '', 1700100100, 'Sözünde durmak üzerine yeni bir öğüt eklendi.');

PRAGMA user_version = 1;
