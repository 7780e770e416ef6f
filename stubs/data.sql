/* Sample data for the SQL Server stand-in (start command). The device 'shop-tablet-1' is
   registered with manager 1 and warehouses 1 and 2, as an administrator would register it. */
insert into sklad (kod, sname, kodfil, typRTT) values (1, 'Склад центральный', 1, 1), (2, 'Магазин на Лесной', 1, 1),
  (3, 'Магазин Южный', 1, 2), (4, 'я Архив', 1, 1)
insert into klient (kod, kname) values (1, 'ООО Ромашка'), (2, 'ИП Петров')
insert into manager (kod, mname) values (1, 'Иванова Анна'), (2, 'Сидоров Олег')
insert into grouptov (kod, gname, gname2) values (1, 'Напитки', 'соки'), (2, 'Бакалея', 'крупы')
insert into tovar (kod, tname, fasov, id_scan, co2, grouptovar, article, act, gt_as, kratn, cenaspec) values
  (1, 'Сок яблочный 1л', 'шт', '4820001000011', 45.50, 1, 'A-01', 'T', 1, 1, 42.5),
  (2, 'Сок томатный 1л', 'шт', '4820001000028', 48.00, 1, 'A-02', 'T', 1, 1, 44),
  (3, 'Рис 1кг', 'кг', '4820001000035', 39.90, 2, 'B-01', 'T', 1, 1, 37)
insert into kart (kod, sklad, kol) values (1, 1, 10), (1, 1, 5), (2, 1, 3), (3, 2, 7)
insert into tov_man (km, kt) values (1, 1), (1, 2)
insert into rabfold (kod, num, datadok, so, klkod, typd, prov, sklad, tosklad) values
  (1, '101', '2026-12-01', 455.00, 1, 1, 'T', 1, 1),
  (2, '102', '2026-12-02', 96.00, 2, 8, 'T', 1, 1),
  (3, '103', '2026-12-03', 136.50, null, 5, 'T', 1, 2),
  (4, '104', '2026-12-04', 10.00, null, 9, 'T', 1, 1)
insert into rabsod (kod, kodtov, kolpr, kolrs, cu) values (1, 1, 10, 0, 45.50), (2, 2, 0, 2, 48.00),
  (3, 1, 3, 0, 45.50), (4, 3, 10, 9, 39.90)
insert into ZAKAZSAG (kod, datacr, datazak, kodman, kodpost, prim, num, sklad, sumz, ves, flk) values
  (1, '2026-12-01', '2026-12-02', 1, 1, '', 'm1', 1, 91.00, 0, 'T')
insert into zakazsod (kod, kodtov, kol, cu, cz) values (1, 1, 2, 45.50, 45.50)
insert into gdv_varcst (name, valpar) values ('fl_zak_spec_post', 'F')
insert into gdv_reg_android (uuid, typ, kodman, kodsklad) values ('shop-tablet-1', 1, 1, '1,2')
update gdv_getid set id = 100 where tablename = 'rabfold'
update gdv_getnum set num = 1 where typdok = 100
insert into rttTyp (kod, oname) values (1, 'Магазин')
insert into grtov_as (kod, kodortt) values (1, 1)
insert into rttLstA (ko, kg, kt) values (1, 1, 1)
insert into SpecPost (kk, kt) values (1, 1)
