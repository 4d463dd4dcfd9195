/*
 * Built from an UploadStatusReceiver but keeps no reference and has no behaviour.
 */
package com.velbetra.ilos.uploader;

final class ReceiverProbe {

	ReceiverProbe(UploadStatusReceiver receiver) {
	}
}
