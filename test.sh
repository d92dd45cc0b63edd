#!/usr/bin/env bash
# Builds the library and runs all its tests. MariaDB is installed where it is missing and started
# where it is not running; the test database and user are those that
# src/test/resources/jndi/default.properties names.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v mysqld_safe >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld
  chown mysql:mysql /run/mysqld
  setsid mysqld_safe >/dev/null 2>&1 < /dev/null &
  for _ in $(seq 60); do
    mysqladmin ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
mysql -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS ixrilix_test;
CREATE USER IF NOT EXISTS 'ixrilix'@'127.0.0.1' IDENTIFIED BY 'ixrilix_test';
GRANT ALL ON ixrilix_test.* TO 'ixrilix'@'127.0.0.1';
SQL

mvn -B test
