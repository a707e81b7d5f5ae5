-- Channel database of the stand-in server, sent as the body of getChannelData.php.
-- version: 20261215000000
CREATE TABLE m_ch (ch_cd TEXT PRIMARY KEY, ch_name TEXT, ch_kana TEXT, sort_id INTEGER, f_sort_id INTEGER, icon_no INTEGER, icon_path TEXT, ch_no INTEGER, free_flag TEXT, jacket_path TEXT);
CREATE TABLE m_ch_genre (ch_genre_no TEXT, ch_genre_name TEXT, sort_id INTEGER);
CREATE TABLE t_ch_genre (ch_cd TEXT, ch_genre_no TEXT);
CREATE TABLE m_ch_category (ch_ctg_no TEXT, ch_ctg_name TEXT, sort_id INTEGER);
CREATE TABLE t_ch_category (ch_cd TEXT, ch_ctg_no TEXT);
CREATE TABLE m_ch_scene (ch_scene_no TEXT, ch_scene_name TEXT, icon_path TEXT, sort_id INTEGER);
CREATE TABLE t_ch_scene (ch_cd TEXT, ch_scene_no TEXT);
CREATE TABLE t_ch_middle_scene (middle_scene_code TEXT, ch_scene_no TEXT);
CREATE TABLE m_ranking (ch_cd TEXT, ch_name TEXT, icon_path TEXT, sort_id INTEGER);
CREATE TABLE t_ch_search (ch_cd TEXT, ch_search TEXT);
CREATE TABLE t_ch_menu (ch_group TEXT, ch_menu_no TEXT, ch_menu_name TEXT, ch_cd TEXT);
CREATE TABLE m_message (message_id TEXT, message TEXT);

INSERT INTO m_ch VALUES ('00001', 'Morning Jazz', 'モーニングジャズ', 1, 1, 1, 'https://img.streaming.example/icon/00001.png', 101, '1', 'https://img.streaming.example/jacket/00001.png');
INSERT INTO m_ch VALUES ('00002', 'Cafe Bossa Nova', 'カフェボサノバ', 2, 1, 2, 'https://img.streaming.example/icon/00002.png', 102, '1', 'https://img.streaming.example/jacket/00002.png');
INSERT INTO m_ch VALUES ('00003', 'Piano Classics', 'ピアノクラシック', 3, 2, 3, 'https://img.streaming.example/icon/00003.png', 103, '0', 'https://img.streaming.example/jacket/00003.png');
INSERT INTO m_ch VALUES ('00004', 'J-Pop Hits', 'ジェイポップヒッツ', 4, 2, 4, 'https://img.streaming.example/icon/00004.png', 104, '0', 'https://img.streaming.example/jacket/00004.png');
INSERT INTO m_ch VALUES ('00005', 'Healing Nature', 'ヒーリングネイチャー', 5, 3, 5, 'https://img.streaming.example/icon/00005.png', 105, '1', 'https://img.streaming.example/jacket/00005.png');
INSERT INTO m_ch VALUES ('00006', 'Rock Standards', 'ロックスタンダード', 6, 3, 6, 'https://img.streaming.example/icon/00006.png', 106, '0', 'https://img.streaming.example/jacket/00006.png');
INSERT INTO m_ch VALUES ('00007', 'Lounge Electronica', 'ラウンジエレクトロニカ', 7, 4, 7, 'https://img.streaming.example/icon/00007.png', 107, '0', 'https://img.streaming.example/jacket/00007.png');
INSERT INTO m_ch VALUES ('00008', 'Kids Songs', 'キッズソング', 8, 4, 8, 'https://img.streaming.example/icon/00008.png', 108, '1', 'https://img.streaming.example/jacket/00008.png');
INSERT INTO m_ch VALUES ('00378', 'Free Radio', 'フリーラジオ', 9, 5, 9, 'https://img.streaming.example/icon/00378.png', 378, '1', 'https://img.streaming.example/jacket/00378.png');

INSERT INTO m_ch_genre VALUES ('01', 'Jazz', 1);
INSERT INTO m_ch_genre VALUES ('02', 'Classical', 2);
INSERT INTO m_ch_genre VALUES ('03', 'Pops', 3);
INSERT INTO m_ch_genre VALUES ('04', 'Healing', 4);
INSERT INTO t_ch_genre VALUES ('00001', '01');
INSERT INTO t_ch_genre VALUES ('00002', '01');
INSERT INTO t_ch_genre VALUES ('00007', '01');
INSERT INTO t_ch_genre VALUES ('00003', '02');
INSERT INTO t_ch_genre VALUES ('00004', '03');
INSERT INTO t_ch_genre VALUES ('00006', '03');
INSERT INTO t_ch_genre VALUES ('00008', '03');
INSERT INTO t_ch_genre VALUES ('00005', '04');
INSERT INTO t_ch_genre VALUES ('00378', '03');

INSERT INTO m_ch_category VALUES ('01', 'Instrumental', 1);
INSERT INTO m_ch_category VALUES ('02', 'Vocal', 2);
INSERT INTO m_ch_category VALUES ('03', 'Environmental', 3);
INSERT INTO t_ch_category VALUES ('00001', '01');
INSERT INTO t_ch_category VALUES ('00003', '01');
INSERT INTO t_ch_category VALUES ('00007', '01');
INSERT INTO t_ch_category VALUES ('00002', '02');
INSERT INTO t_ch_category VALUES ('00004', '02');
INSERT INTO t_ch_category VALUES ('00006', '02');
INSERT INTO t_ch_category VALUES ('00008', '02');
INSERT INTO t_ch_category VALUES ('00005', '03');

INSERT INTO m_ch_scene VALUES ('01', 'Work', 'https://img.streaming.example/icon/scene01.png', 1);
INSERT INTO m_ch_scene VALUES ('02', 'Relax', 'https://img.streaming.example/icon/scene02.png', 2);
INSERT INTO m_ch_scene VALUES ('03', 'Drive', 'https://img.streaming.example/icon/scene03.png', 3);
INSERT INTO m_ch_scene VALUES ('04', 'Family', 'https://img.streaming.example/icon/scene04.png', 4);
INSERT INTO t_ch_scene VALUES ('00001', '01');
INSERT INTO t_ch_scene VALUES ('00003', '01');
INSERT INTO t_ch_scene VALUES ('00002', '02');
INSERT INTO t_ch_scene VALUES ('00005', '02');
INSERT INTO t_ch_scene VALUES ('00004', '03');
INSERT INTO t_ch_scene VALUES ('00006', '03');
INSERT INTO t_ch_scene VALUES ('00008', '04');
INSERT INTO t_ch_middle_scene VALUES ('1', '01');
INSERT INTO t_ch_middle_scene VALUES ('1', '02');
INSERT INTO t_ch_middle_scene VALUES ('2', '03');
INSERT INTO t_ch_middle_scene VALUES ('2', '04');
INSERT INTO t_ch_middle_scene VALUES ('101', '01');
INSERT INTO t_ch_middle_scene VALUES ('101', '03');
INSERT INTO t_ch_middle_scene VALUES ('201', '02');

INSERT INTO m_ranking VALUES ('00004', 'J-Pop Hits', 'https://img.streaming.example/icon/00004.png', 1);
INSERT INTO m_ranking VALUES ('00001', 'Morning Jazz', 'https://img.streaming.example/icon/00001.png', 2);
INSERT INTO m_ranking VALUES ('00005', 'Healing Nature', 'https://img.streaming.example/icon/00005.png', 3);

INSERT INTO t_ch_search VALUES ('00001', 'モーニングジャズ MORNING JAZZ ジャズ');
INSERT INTO t_ch_search VALUES ('00002', 'カフェボサノバ CAFE BOSSA NOVA ボサノバ');
INSERT INTO t_ch_search VALUES ('00003', 'ピアノクラシック PIANO CLASSICS ピアノ');
INSERT INTO t_ch_search VALUES ('00004', 'ジェイポップヒッツ J-POP HITS');
INSERT INTO t_ch_search VALUES ('00005', 'ヒーリングネイチャー HEALING NATURE');
INSERT INTO t_ch_search VALUES ('00006', 'ロックスタンダード ROCK STANDARDS');
INSERT INTO t_ch_search VALUES ('00007', 'ラウンジエレクトロニカ LOUNGE ELECTRONICA ジャズ');
INSERT INTO t_ch_search VALUES ('00008', 'キッズソング KIDS SONGS');
INSERT INTO t_ch_search VALUES ('00378', 'フリーラジオ FREE RADIO');

INSERT INTO t_ch_menu VALUES ('A', '1', 'Today''s pick', '00001');
INSERT INTO t_ch_menu VALUES ('A', '2', 'Today''s pick', '00005');
INSERT INTO t_ch_menu VALUES ('B', '1', 'New channels', '00007');

INSERT INTO m_message VALUES ('SE0001', 'The login ID or password is wrong.');
INSERT INTO m_message VALUES ('SE0002', 'Your session has ended. Please log in again.');
INSERT INTO m_message VALUES ('SE0003', 'The purchase could not be verified.');
INSERT INTO m_message VALUES ('SE0004', 'This channel is not in your course.');
INSERT INTO m_message VALUES ('SE0005', 'A new version of the app is out. Please update it.');
