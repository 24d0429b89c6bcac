-- The ID-photo sizes that ship with the app, read by util.IdPhotoDatabase into an in-memory SQLite
-- database. One statement per line. type is the group (IdPhotoActivity shows each group in rows of
-- four); widths and heights are pixels for the electronic photo and millimetres for the print.
CREATE TABLE id_photo (id INTEGER PRIMARY KEY, title TEXT NOT NULL, type INTEGER NOT NULL, electronic_width INTEGER NOT NULL, electronic_height INTEGER NOT NULL, printing_width INTEGER NOT NULL, printing_height INTEGER NOT NULL);
INSERT INTO id_photo VALUES (1, '一寸', 1, 295, 413, 25, 35);
INSERT INTO id_photo VALUES (2, '二寸', 1, 413, 579, 35, 49);
INSERT INTO id_photo VALUES (3, '小一寸', 1, 260, 378, 22, 32);
INSERT INTO id_photo VALUES (4, '大一寸', 1, 390, 567, 33, 48);
INSERT INTO id_photo VALUES (5, '小二寸', 1, 413, 531, 35, 45);
INSERT INTO id_photo VALUES (6, '大二寸', 1, 413, 626, 35, 53);
INSERT INTO id_photo VALUES (7, '三寸', 1, 649, 991, 55, 84);
INSERT INTO id_photo VALUES (8, '五寸', 1, 1050, 1499, 89, 127);
INSERT INTO id_photo VALUES (9, '身份证', 2, 358, 441, 26, 32);
INSERT INTO id_photo VALUES (10, '护照', 2, 390, 567, 33, 48);
INSERT INTO id_photo VALUES (11, '驾驶证', 2, 260, 378, 22, 32);
INSERT INTO id_photo VALUES (12, '社保卡', 2, 358, 441, 26, 32);
INSERT INTO id_photo VALUES (13, '港澳通行证', 2, 390, 567, 33, 48);
INSERT INTO id_photo VALUES (14, '居住证', 2, 358, 441, 26, 32);
INSERT INTO id_photo VALUES (15, '医保卡', 2, 358, 441, 26, 32);
INSERT INTO id_photo VALUES (16, '结婚登记照', 2, 626, 413, 53, 35);
INSERT INTO id_photo VALUES (17, '公务员考试', 3, 295, 413, 25, 35);
INSERT INTO id_photo VALUES (18, '教师资格证', 3, 295, 413, 25, 35);
INSERT INTO id_photo VALUES (19, '英语四六级考试', 3, 144, 192, 12, 16);
INSERT INTO id_photo VALUES (20, '计算机等级考试', 3, 144, 192, 12, 16);
INSERT INTO id_photo VALUES (21, '美国签证', 4, 600, 600, 51, 51);
INSERT INTO id_photo VALUES (22, '日本签证', 4, 531, 531, 45, 45);
INSERT INTO id_photo VALUES (23, '韩国签证', 4, 413, 531, 35, 45);
INSERT INTO id_photo VALUES (24, '泰国签证', 4, 413, 531, 35, 45);
