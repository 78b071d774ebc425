/*
 * Stand-in for the push service (FCM) behind parse-server's push adapter: it sends nothing to any
 * device. It records each push it is asked to send, its data and its recipients (installation
 * id, user, channels and Ciudad of each), as one JSON line in the file PUSH_LOG names, where a run
 * can read it.
 */
const fs = require('fs');

class RecordingPushAdapter {
  constructor(file) {
    this.file = file;
  }

  getValidPushTypes() {
    return ['android', 'ios'];
  }

  send(body, installations) {
    const recipients = installations.map(installation => ({
      installationId: installation.installationId,
      user: installation.user ? installation.user.objectId : null,
      channels: installation.channels || [],
      Ciudad: installation.Ciudad || null,
    }));
    fs.appendFileSync(this.file, JSON.stringify({ data: body.data, recipients }) + '\n');
    return Promise.resolve(installations.map(installation => ({
      device: { deviceToken: installation.deviceToken, deviceType: installation.deviceType },
      transmitted: true,
    })));
  }
}

module.exports = RecordingPushAdapter;
