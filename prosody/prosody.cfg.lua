-- The project's local IM server for the tests and the start: 127.0.0.1 only, plain auth without
-- TLS, one-to-one history in mod_mam, group chat rooms on conference.localhost.
-- Started by prosody/start.sh, which also makes the accounts.
data_path = "/tmp/imsdk-prosody/data"
pidfile = "/tmp/imsdk-prosody/prosody.pid"
certificates = "/tmp/imsdk-prosody"
log = { info = "/tmp/imsdk-prosody/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
modules_enabled = { "roster", "saslauth", "disco", "vcard", "mam", "ping", "posix" }
modules_disabled = { "s2s", "offline", "tls" }
default_archive_policy = true

VirtualHost "localhost"

Component "conference.localhost" "muc"
