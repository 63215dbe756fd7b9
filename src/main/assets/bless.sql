INSERT INTO bless (book,chapter,verse,sent) VALUES (20,1,'2',0);
INSERT INTO bless (book,chapter,verse,sent) VALUES (440,1,'1',0);
