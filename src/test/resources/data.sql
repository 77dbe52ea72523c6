INSERT INTO account_entity (user_id, username, password, status, default_org_id, roles, group_contexts) VALUES
  ('u-admin', 'admin', '{noop}admin', 'ACTIVE', 'org-a', '["ROLE_ADMIN"]' FORMAT JSON,
   '[{"orgId":"org-a"}, {"orgId":"org-b"}, {"orgId":"org-a"}]' FORMAT JSON),
  ('u-user', 'user', '{noop}user', 'ACTIVE', 'org-a', '["ROLE_USER"]' FORMAT JSON, NULL),
  ('u-guest', 'guest', '{noop}guest', 'ACTIVE', NULL, '["ROLE_USER"]' FORMAT JSON, NULL);
