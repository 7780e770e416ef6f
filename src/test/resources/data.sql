/* Test data for the SQL Server stand-in. */
insert into sklad (kod, sname, kodfil, typRTT) values (1, 'Склад А', 1, 1), (2, 'Склад Б', 1, 1), (3, 'я Старый', 1, 1)
insert into klient (kod, kname) values (1, 'Клиент Один'), (2, 'Клиент Два')
insert into manager (kod, mname) values (1, 'Менеджер Первый'), (2, 'Менеджер Второй')
insert into grouptov (kod, gname, gname2) values (1, 'Соки', 'фрукты'), (2, 'Крупы', 'рис')
insert into tovar (kod, tname, fasov, id_scan, co2, grouptovar, article, act, gt_as, kratn, cenaspec) values
  (1, 'Сок', 'шт', '11', 10, 1, 'a1', 'T', 1, 1, 12.5), (2, 'Нектар', 'шт', '22', 20, 1, 'a2', 'T', 1, 1, 8),
  (3, 'Рис', 'кг', '33', 5, 2, 'b1', 'T', 1, 1, 5), (4, 'Снятый', 'шт', '44', 1, 1, 'a4', 'F', 1, 1, 1)
insert into kart (kod, sklad, kol) values (1, 1, 4), (1, 1, 6), (2, 2, 5), (3, 1, 2)
insert into tov_man (km, kt) values (1, 1), (1, 2)
insert into rabfold (kod, num, datadok, so, klkod, typd, prov, sklad, tosklad) values
  (1, 'П1', '2026-12-01', 37.5, 1, 1, 'T', 1, 1), (2, 'В2', '2026-12-02', 40, 2, 8, 'T', 1, 1),
  (3, 'Т3', '2026-12-03', 50, null, 5, 'T', 1, 1), (4, 'Т4', '2026-12-04', 60, null, 5, 'T', 2, 1),
  (5, 'Р5', '2026-12-05', 30, null, 9, 'T', 1, 1), (6, 'П6', '2026-12-06', 70, 1, 1, 'F', 1, 1),
  (7, 'П7', '2026-11-01', 80, 1, 1, 'T', 1, 1)
insert into rabsod (kod, kodtov, kolpr, kolrs, cu) values (1, 1, 3, 0, 12.5), (2, 2, 0, 2, 20), (5, 1, 10, 7.5, 12)
insert into ZAKAZSAG (kod, datacr, datazak, kodman, kodpost, prim, num, sklad, sumz, ves, flk) values
  (1, '2026-12-10', '2026-12-10', 1, 1, '', 'm1', 1, 25, 0, 'F'), (2, '2026-12-11', '2026-12-11', 1, 2, '', 'm2', 2, 9, 0, 'F')
insert into zakazsod (kod, kodtov, kol, cu, cz) values (1, 1, 2, 12.5, 12.5)
insert into gdv_varcst (name, valpar) values ('fl_zak_spec_post', 'F')
insert into gdv_reg_android (uuid, typ, kodman, kodsklad) values ('dev-1', 1, 1, '1'), ('dev-2', 1, null, null)
insert into rttTyp (kod, oname) values (1, 'Магазин')
insert into grtov_as (kod, kodortt) values (1, 1)
insert into rttLstA (ko, kg, kt) values (1, 1, 1)
insert into SpecPost (kk, kt) values (2, 1)
update gdv_getid set id = 100 where tablename = 'rabfold'
update gdv_getnum set num = 7 where typdok = 100
