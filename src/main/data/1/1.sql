-- City 1's data: the SQLite database 1/1.rgd that the build packs into assets/1.zip.
CREATE TABLE City (CityID INTEGER, Version TEXT, Currency TEXT, RateConce REAL, RateCard REAL,
  RateCardConce REAL, RateStudent REAL, CardName TEXT, CardNameZht TEXT, CardNameEn TEXT);
CREATE TABLE Station (StationID TEXT PRIMARY KEY, Name TEXT, NameZht TEXT, NameEn TEXT,
  MapX REAL, MapY REAL, Latitude REAL, Longitude REAL);
CREATE TABLE Line (LineID TEXT PRIMARY KEY, Name TEXT, NameZht TEXT, NameEn TEXT, Circle INTEGER,
  OriStaID TEXT, DesStaID TEXT);
-- one stop of a line in one direction (Direction 1 = towards the line's DesStaID)
CREATE TABLE LineStation (RouteID TEXT PRIMARY KEY, LineID TEXT, StationID TEXT, NextStaID TEXT,
  DoorOpen TEXT, Direction INTEGER, Seq INTEGER);
CREATE TABLE RouteInfo (OriStaID TEXT, DesStaID TEXT, Stations TEXT, PassStations INTEGER,
  ICTimes INTEGER, Time INTEGER, Fare TEXT, FirstDeparture TEXT, LastDeparture TEXT,
  FareCard REAL, FareConce REAL, FareConceCard REAL, FareStudent REAL,
  PRIMARY KEY (OriStaID, DesStaID));
INSERT INTO City VALUES (1, '6.45', '¥', 0.5, 0.9, 0.45, 0, '交通卡', '交通卡', 'Transport Card');
INSERT INTO Line VALUES ('1', '1号线', '1號線', 'Line 1', 0, '101', '104');
INSERT INTO Line VALUES ('2', '2号线(环线)', '2號線(環線)', 'Line 2 (Loop)', 1, '103', '103');
-- 108 is not open yet: it has no line stops and no routes
INSERT INTO Station VALUES ('101', '西站', '西站', 'West Station', 900, 1500, 31.2250, 121.4000);
INSERT INTO Station VALUES ('102', '图书馆', '圖書館', 'Library', 1200, 1500, 31.2250, 121.4200);
INSERT INTO Station VALUES ('103', '中心广场', '中心廣場', 'Central Square', 1500, 1500, 31.2250, 121.4400);
INSERT INTO Station VALUES ('104', '东湖', '東湖', 'East Lake', 1800, 1500, 31.2250, 121.4600);
INSERT INTO Station VALUES ('105', '北门', '北門', 'North Gate', 1200, 1100, 31.2450, 121.4200);
INSERT INTO Station VALUES ('106', '体育馆', '體育館', 'Stadium', 1500, 700, 31.2650, 121.4400);
INSERT INTO Station VALUES ('107', '南桥', '南橋', 'South Bridge', 1800, 1100, 31.2450, 121.4600);
INSERT INTO Station VALUES ('108', '新港', '新港', 'New Port', 2100, 1500, 31.2250, 121.4800);
INSERT INTO LineStation VALUES ('1101', '1', '101', '102', '-1', 1, 1);
INSERT INTO LineStation VALUES ('1102', '1', '102', '103', '-1', 1, 2);
INSERT INTO LineStation VALUES ('1103', '1', '103', '104', '2', 1, 3);
INSERT INTO LineStation VALUES ('1104', '1', '104', '', '-1', 1, 4);
INSERT INTO LineStation VALUES ('1204', '1', '104', '103', '1', 0, 4);
INSERT INTO LineStation VALUES ('1203', '1', '103', '102', '2', 0, 3);
INSERT INTO LineStation VALUES ('1202', '1', '102', '101', '1', 0, 2);
INSERT INTO LineStation VALUES ('1201', '1', '101', '', '1', 0, 1);
INSERT INTO LineStation VALUES ('2103', '2', '103', '105', '2', 1, 1);
INSERT INTO LineStation VALUES ('2105', '2', '105', '106', '1', 1, 2);
INSERT INTO LineStation VALUES ('2106', '2', '106', '107', '0', 1, 3);
INSERT INTO LineStation VALUES ('2107', '2', '107', '103', '1', 1, 4);
INSERT INTO LineStation VALUES ('2203', '2', '103', '107', '2', 0, 1);
INSERT INTO LineStation VALUES ('2207', '2', '107', '106', '-1', 0, 4);
INSERT INTO LineStation VALUES ('2206', '2', '106', '105', '0', 0, 3);
INSERT INTO LineStation VALUES ('2205', '2', '105', '103', '-1', 0, 2);
INSERT INTO RouteInfo VALUES ('101', '102', '1101/1102', 1, 0, 3, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('101', '103', '1101/1102/1103', 2, 0, 6, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('101', '104', '1101/1102/1103/1104', 3, 0, 9, '4', '06:00', '23:30', 3.6, 2, 1.8, 0);
INSERT INTO RouteInfo VALUES ('101', '105', '1101/1102/-2103/2105', 3, 1, 13, '4', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('101', '106', '1101/1102/-2103/2105/2106', 4, 1, 16, '4', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('101', '107', '1101/1102/-2203/2207', 3, 1, 13, '4', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('102', '101', '1202/1201', 1, 0, 3, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('102', '103', '1102/1103', 1, 0, 3, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('102', '104', '1102/1103/1104', 2, 0, 6, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('102', '105', '1102/-2103/2105', 2, 1, 10, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('102', '106', '1102/-2103/2105/2106', 3, 1, 13, '4', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('102', '107', '1102/-2203/2207', 2, 1, 10, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('103', '101', '1203/1202/1201', 2, 0, 6, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('103', '102', '1203/1202', 1, 0, 3, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('103', '104', '1103/1104', 1, 0, 3, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('103', '105', '2103/2105', 1, 0, 3, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('103', '106', '2103/2105/2106', 2, 0, 6, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('103', '107', '2203/2207', 1, 0, 3, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('104', '101', '1204/1203/1202/1201', 3, 0, 9, '4', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('104', '102', '1204/1203/1202', 2, 0, 6, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('104', '103', '1204/1203', 1, 0, 3, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('104', '105', '1204/-2103/2105', 2, 1, 10, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('104', '106', '1204/-2103/2105/2106', 3, 1, 13, '4', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('104', '107', '1204/-2203/2207', 2, 1, 10, '3', '06:00', '23:30', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('105', '101', '2205/-1203/1202/1201', 3, 1, 13, '4', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('105', '102', '2205/-1203/1202', 2, 1, 10, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('105', '103', '2205/2203', 1, 0, 3, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('105', '104', '2205/-1103/1104', 2, 1, 10, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('105', '106', '2105/2106', 1, 0, 3, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('105', '107', '2105/2106/2107', 2, 0, 6, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('106', '101', '2106/2107/-1203/1202/1201', 4, 1, 16, '4', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('106', '102', '2106/2107/-1203/1202', 3, 1, 13, '4', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('106', '103', '2106/2107/2103', 2, 0, 6, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('106', '104', '2106/2107/-1103/1104', 3, 1, 13, '4', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('106', '105', '2206/2205', 1, 0, 3, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('106', '107', '2106/2107', 1, 0, 3, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('107', '101', '2107/-1203/1202/1201', 3, 1, 13, '4', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('107', '102', '2107/-1203/1202', 2, 1, 10, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('107', '103', '2107/2103', 1, 0, 3, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('107', '104', '2107/-1103/1104', 2, 1, 10, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('107', '105', '2107/2103/2105', 2, 0, 6, '3', '06:00', '24:10', 0, 0, 0, 0);
INSERT INTO RouteInfo VALUES ('107', '106', '2207/2206', 1, 0, 3, '3', '06:00', '24:10', 0, 0, 0, 0);
