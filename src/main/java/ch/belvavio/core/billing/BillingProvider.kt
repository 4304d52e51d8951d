package ch.belvavio.core.billing

interface BillingProvider {
    /**
     * get billing helper instance
     * @return billing helper instance
     */
    val billingManager : BillingManager

    fun hasPurchased() : Boolean
}
