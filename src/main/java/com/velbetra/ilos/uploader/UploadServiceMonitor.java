/*
 * Built from an UploadService but holds no state and defines no behaviour.
 */
package com.velbetra.ilos.uploader;

final class UploadServiceMonitor {

	UploadServiceMonitor(UploadService unused) {
	}
}
