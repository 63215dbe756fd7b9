-- Source of src/main/assets/bible.db, the database the app ships (schema read from BibleDatabase's
-- queries; texts are placeholders written for this project). Remake it with:
--   rm -f src/main/assets/bible.db && sqlite3 src/main/assets/bible.db < db/bible.sql
CREATE TABLE libros (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, book_number INTEGER NOT NULL);
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY, libro INTEGER NOT NULL, capitulo INTEGER NOT NULL,
  numero INTEGER NOT NULL, texto TEXT NOT NULL, bis INTEGER NOT NULL DEFAULT 0, mark INTEGER NOT NULL DEFAULT 0);
CREATE TABLE notas (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number INTEGER NOT NULL, chapter INTEGER NOT NULL,
  verse INTEGER NOT NULL, text TEXT NOT NULL, date TEXT NOT NULL);
CREATE TABLE bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL,
  chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);
CREATE TABLE cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL,
  verse int(11) NOT NULL, subheading text NOT NULL);
CREATE TABLE comentarios (book_number INTEGER, chapter_number_from INTEGER, verse_number_from INTEGER, text TEXT);

-- The 66 books in canonical order: ids 1-39 are the Old Testament, 40-66 the New (R.string.nngytxAvaien = 39).
-- book_number, the key of notes, subheadings, commentary and bless, is ten times the id.
WITH names(n) AS (VALUES ('Genèse'),('Exode'),('Lévitique'),('Nombres'),('Deutéronome'),('Josué'),('Juges'),
  ('Ruth'),('1 Samuel'),('2 Samuel'),('1 Rois'),('2 Rois'),('1 Chroniques'),('2 Chroniques'),('Esdras'),
  ('Néhémie'),('Esther'),('Job'),('Psaumes'),('Proverbes'),('Ecclésiaste'),('Cantique des cantiques'),('Ésaïe'),
  ('Jérémie'),('Lamentations'),('Ézéchiel'),('Daniel'),('Osée'),('Joël'),('Amos'),('Abdias'),('Jonas'),('Michée'),
  ('Nahum'),('Habacuc'),('Sophonie'),('Aggée'),('Zacharie'),('Malachie'),('Matthieu'),('Marc'),('Luc'),('Jean'),
  ('Actes'),('Romains'),('1 Corinthiens'),('2 Corinthiens'),('Galates'),('Éphésiens'),('Philippiens'),
  ('Colossiens'),('1 Thessaloniciens'),('2 Thessaloniciens'),('1 Timothée'),('2 Timothée'),('Tite'),('Philémon'),
  ('Hébreux'),('Jacques'),('1 Pierre'),('2 Pierre'),('1 Jean'),('2 Jean'),('3 Jean'),('Jude'),('Apocalypse'))
INSERT INTO libros (_id, nombre, book_number) SELECT id, n, id * 10 FROM (SELECT row_number() OVER () AS id, n FROM names);

-- Each book has 1 to 3 chapters of 3 verses, stored in verse order.
WITH RECURSIVE chap(c) AS (SELECT 1 UNION ALL SELECT c + 1 FROM chap WHERE c < 3),
  vers(v, phrase) AS (VALUES (1, 'Au commencement de ce passage, la parole est donnée en exemple'),
    (2, 'Que la paix demeure avec celui qui lit ces lignes'),
    (3, 'La lumière éclaire le chemin de chaque lecteur'))
INSERT INTO versiculos (libro, capitulo, numero, texto)
SELECT _id, c, v, phrase || ' (' || nombre || ' ' || c || ':' || v || ').'
FROM libros, chap, vers WHERE c <= 1 + _id % 3 ORDER BY _id, c, v;

INSERT INTO cabezales (book_number, chapter, verse, subheading) SELECT book_number, 1, 1, 'Introduction' FROM libros;
INSERT INTO comentarios SELECT book_number, 1, 2, 'Note d''étude sur ' || nombre || ' 1:2.' FROM libros;

-- The random and daily verse pool; every row points at a stored verse (book = book_number).
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, '1', 0), (190, 1, '2', 0), (200, 2, '3', 0),
  (400, 1, '3', 0), (430, 2, '1', 0), (450, 1, '2', 0);
