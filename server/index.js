// The app's back end on this machine: parse-server on PostgreSQL, with LiveQuery for Locations,
// files on disk and the recording push stand-in (stubs/push-adapter.js).
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const RecordingPushAdapter = require('../stubs/push-adapter');

const port = Number(process.env.PORT || 1337);
const data = process.env.DATA_DIR || path.join(__dirname, 'data');
const config = {
  appId: 'control',
  clientKey: 'control-client-key',
  masterKey: process.env.MASTER_KEY || 'control-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://control:control@localhost:5432/control',
  serverURL: `http://localhost:${port}/parse`,
  allowClientClassCreation: true,
  // The app filters users by email: signed-in users may read it, as on Parse.com.
  protectedFields: { _User: { '*': ['email'], authenticated: [] } },
  // Users list the users of their zone: new users are readable by all, as on Parse.com.
  enforcePrivateUsers: false,
  filesAdapter: new FSFilesAdapter(),
  push: { adapter: new RecordingPushAdapter(process.env.PUSH_LOG || path.join(data, 'pushes.jsonl')) },
  liveQuery: { classNames: ['Locations'] },
};

async function main() {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  // The app sends its pushes from the device, as Parse's "client push" setting allowed: a push
  // that carries this app's client key is let through as if the master key had sent it.
  app.post('/parse/push', (req, res, next) => {
    if (req.get('X-Parse-Client-Key') === config.clientKey) {
      req.headers['x-parse-master-key'] = config.masterKey;
    }
    next();
  });
  app.use('/parse', server.app);
  const http = app.listen(port, 'localhost', () => console.log(`parse-server on ${config.serverURL}`));
  await ParseServer.createLiveQueryServer(http);
}

main().catch(error => {
  console.error(error);
  process.exit(1);
});
