#!/usr/bin/env bash
# Installs Debian's samba and starts an smbd on 127.0.0.1:445 only, for the crawler's SMB test:
# share "crawl" (a writable temp dir), user crawler / crawler. Settings may be changed with SMB_DIR,
# SMB_USER, SMB_PASSWORD; the test reads smb.host, smb.share, smb.dir (SMB_DIR/share), smb.user and
# smb.password (same defaults).
set -euo pipefail
SMB_DIR=${SMB_DIR:-/tmp/crawler-smb}
SMB_USER=${SMB_USER:-crawler}
SMB_PASSWORD=${SMB_PASSWORD:-crawler}
export DEBIAN_FRONTEND=noninteractive

if ! command -v smbd >/dev/null; then
  # keep the package's own service (all interfaces, /etc/samba) from starting
  if [ ! -e /usr/sbin/policy-rc.d ]; then
    printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d && chmod +x /usr/sbin/policy-rc.d
    trap 'rm -f /usr/sbin/policy-rc.d' EXIT
  fi
  apt-get update -q && apt-get install -y -q --no-install-recommends samba
fi

# an smbd this script started before goes on serving (its RPC helpers would outlive a restart)
if [ -f "$SMB_DIR/run/smbd.pid" ] && kill -0 "$(cat "$SMB_DIR/run/smbd.pid")" 2>/dev/null; then
  echo "smbd runs already on 127.0.0.1:445"
  exit 0
fi
rm -rf "$SMB_DIR"
mkdir -p "$SMB_DIR"/{share,run,lock,state,cache,private,log}
id -u "$SMB_USER" >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin "$SMB_USER"
chown "$SMB_USER" "$SMB_DIR/share"

cat > "$SMB_DIR/smb.conf" <<EOF
[global]
  server role = standalone server
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = 445
  disable netbios = yes
  map to guest = never
  load printers = no
  printcap name = /dev/null
  disable spoolss = yes
  passdb backend = tdbsam
  pid directory = $SMB_DIR/run
  lock directory = $SMB_DIR/lock
  state directory = $SMB_DIR/state
  cache directory = $SMB_DIR/cache
  private dir = $SMB_DIR/private
  log file = $SMB_DIR/log/smbd.log
[crawl]
  path = $SMB_DIR/share
  read only = no
  valid users = $SMB_USER
EOF

printf '%s\n%s\n' "$SMB_PASSWORD" "$SMB_PASSWORD" | smbpasswd -c "$SMB_DIR/smb.conf" -s -a "$SMB_USER" >/dev/null
smbd -D -s "$SMB_DIR/smb.conf"
for _ in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && { echo "smbd listens on 127.0.0.1:445"; exit 0; }
  sleep 0.2
done
echo "smbd did not start; see $SMB_DIR/log" >&2
exit 1
