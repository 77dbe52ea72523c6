-- Stand-in for the platform service that creates accounts: sample accounts for a local run.
INSERT INTO account_entity (user_id, username, password, status, default_org_id, roles, group_contexts) VALUES
  ('u-admin', 'admin', '{noop}admin', 'ACTIVE', 'org-a', '["ROLE_ADMIN"]', '[{"orgId": "org-a"}, {"orgId": "org-b"}]'),
  ('u-user', 'user', '{noop}user', 'ACTIVE', 'org-a', '["ROLE_USER"]', '[{"orgId": "org-a"}]');
