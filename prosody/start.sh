#!/usr/bin/env bash
# Starts the project's local Prosody (127.0.0.1:5222) anew and makes the accounts that the tests
# and the start use (alice, bob and carol on localhost).
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
if [ -f /tmp/imsdk-prosody/prosody.pid ]; then
  kill "$(cat /tmp/imsdk-prosody/prosody.pid)" 2>/dev/null || true
  sleep 1
fi
rm -rf /tmp/imsdk-prosody
mkdir -p /tmp/imsdk-prosody/data
chown -R prosody:prosody /tmp/imsdk-prosody
prosodyctl --config "$cfg" register alice localhost alice-pw
prosodyctl --config "$cfg" register bob localhost bob-pw
prosodyctl --config "$cfg" register carol localhost carol-pw
prosodyctl --config "$cfg" start
for _ in $(seq 1 30); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
  sleep 0.5
done
echo "prosody did not start: see /tmp/imsdk-prosody/prosody.log" >&2
exit 1
