/* Tables and procedures of the ERP database that the app uses (Microsoft SQL Server, T-SQL).
   Run with sqlcmd; GO separates the batches. */
create table sklad (kod int primary key, sname varchar(100), kodfil int, typRTT int)
create table klient (kod int primary key, kname varchar(100))
create table manager (kod int primary key, mname varchar(100))
create table grouptov (kod int primary key, gname varchar(100), gname2 varchar(50))
create table tovar (kod int primary key, tname varchar(50), fasov varchar(10), id_scan varchar(20),
  co2 numeric(15,2), grouptovar int, article varchar(150), act varchar(1), gt_as int,
  kratn numeric(15,3), cenaspec numeric(18,6))
create table kart (kod int, sklad int, kol numeric(15,3))
create table tov_man (km int, kt int)
create table rabfold (kod int primary key, num varchar(20), datadok datetime, so numeric(15,2),
  klkod int, typd int, prov varchar(1), sklad int, tosklad int)
create table rabsod (kod int, kodtov int, kolpr numeric(15,3), kolrs numeric(15,3), cu numeric(15,2))
create table ZAKAZSAG (kod int primary key, datacr datetime, datazak datetime, kodman int, kodpost int,
  prim varchar(60), num varchar(20), sklad int, sumz numeric(15,2), ves numeric(15,3), flk varchar(1))
create table zakazsod (kod int, kodtov int, kol numeric(15,3), cu numeric(15,2), cz numeric(15,2))
create table rttTyp (kod int primary key, oname varchar(100))
create table rttLstA (ko int, kg int, kt int)
create table grtov_as (kod int, kodortt int)
create table SpecPost (kk int, kt int)
create table isklA (rtt int, kt int)
create table gdv_varcst (name varchar(50) primary key, valpar varchar(50))
create table gdv_reg_android (id int identity(1,1) primary key, uuid varchar(64), typ int, kodman int,
  kodsklad varchar(200))
create table gdv_getid (tablename varchar(50) primary key, id int not null)
create table gdv_getnum (typdok int primary key, num int not null)
insert into gdv_getid (tablename, id) values ('rabfold', 0)
insert into gdv_getnum (typdok, num) values (100, 0)
GO
create procedure sp_GetID @tablename varchar(50), @newID int output
as
begin
  update gdv_getid set id = id + 1 where tablename = @tablename
  set @newID = (select id from gdv_getid where tablename = @tablename)
end
GO
create procedure sp_GetNum @typDok int, @newNum int output
as
begin
  update gdv_getnum set num = num + 1 where typdok = @typDok
  set @newNum = (select num from gdv_getnum where typdok = @typDok)
end
GO
