create table td_log_no (log_no bigint not null);
insert into td_log_no values (0);
