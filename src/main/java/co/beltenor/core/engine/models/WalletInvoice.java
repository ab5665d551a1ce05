package co.beltenor.core.engine.models;

/**
 * The element of GET walletinvoices. No field of it is read.
 */
public class WalletInvoice {
}
