/*
 * Card registration details: id, pre-registration data, registration URL and access key.
 */
package co.teltarex.co.model

class CardRegistration(val id: String, val preRegistrationData: String, val cardRegistrationUrl: String, val accessKey: String)
