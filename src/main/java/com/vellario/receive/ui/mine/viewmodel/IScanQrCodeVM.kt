/*
 * Marker contract for the QR scan view model; it declares no operations.
 */
package com.vellario.receive.ui.mine.viewmodel

interface IScanQrCodeVM {
}
