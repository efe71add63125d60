// Stands in for the app's PHP API and its web firewall, OCR, SMS and mobile-money providers.
package com.example.swiftprocessorv1.stubs

import com.example.swiftprocessorv1.BuildConfig
import com.google.gson.*
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartReader
import okhttp3.mockwebserver.*
import java.io.File
import java.net.InetAddress
import java.util.*

private const val FEE = 10.0
private val gson = GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

private fun isPhone(p: String?) = p != null && Regex("""(\+?254|0)[17]\d{8}""").matches(p.replace(" ", ""))
private fun token() = UUID.randomUUID().toString().replace("-", "")
private fun plain(d: Double) = d.toBigDecimal().stripTrailingZeros().toPlainString()
private fun positive(d: Double?) = d?.takeIf { it > 0 } ?: fail(400, "Amount must be above 0")
private fun error(message: String?) = mapOf("status" to "error", "message" to message)

private class Refusal(val code: Int, message: String) : Exception(message)
private fun fail(code: Int, message: String): Nothing = throw Refusal(code, message)

class Account(val phone: String, var firstName: String? = null, var lastName: String? = null) {
    var credits = 0.0
    var autopay = false
    val transactions = mutableListOf<Txn>()

    fun profile() = mapOf("first_name" to firstName, "last_name" to lastName, "phone_number" to phone, "autopay" to autopay)
}

class Txn(
    val id: Int, val phoneNumber: String, val transactionType: String, val amount: Double, val feeCharged: Double,
    val destinationType: String?, val destinationNumber: String?, val accountNumber: String?, val description: String,
) {
    val currency = "KES"
    var status = "new"
    val referenceNumber = "SP" + token().take(8).uppercase()
    val createdAt = "%tF %<tT".format(Date())
    val completedAt: String? = null
}

class Body(
    val phone: String?, val otp: String?, val autopay: Boolean?, val paymentType: String?, val amount: Double?,
    val tillNumber: String?, val paybillNumber: String?, val accountNumber: String?, val recipientPhone: String?,
)

class Payment(val paymentType: String?, val destination: String?, val accountNumber: String?, var amount: Double?) {
    fun missing() = mapOf("payment_type" to paymentType, "destination" to destination,
        "account_number" to if (paymentType == "paybill") accountNumber else "", "amount" to amount).filterValues { it == null }.keys
}

// OCR stand-in: reads payment details from the image bytes as text.
private fun ocr(text: String): Payment {
    fun find(pattern: String) = Regex("(?i)$pattern").find(text)?.groupValues
    val bill = find("""(till|paybill) (no|number)?[:.]? *(\d{5,7})""")
    val phone = find("""(send money|phone|pay to)\D*?(0[17]\d{8}|\+?2547\d{8})""")?.get(2)
    val type = bill?.get(1)?.lowercase() ?: phone?.let { "send_money" }
    val account = find("""acc(ount)? (no|number)?[:.]? *([A-Za-z0-9]+)""")?.get(3)?.takeIf { type == "paybill" }
    val amount = find("""(KES|KSh|amount)[:.]? *([\d,]+(\.\d+)?)""")?.get(2)?.replace(",", "")?.toDoubleOrNull()
    return Payment(type, bill?.get(3) ?: phone, account, amount)
}

data class Sms(val phone: String, val text: String)

// SMS stand-in: keeps an outbox and prints each message.
class SmsGateway {
    val outbox = mutableListOf<Sms>()
    fun send(phone: String, text: String) {
        outbox += Sms(phone, text)
        println("SMS to $phone: $text")
    }
}

// Mobile-money stand-in: never confirms, so every request stays pending.
object MobileMoney {
    fun submit(t: Txn) = t.apply { status = "pending" }
}

class Backend {
    var challengeMode = false
    val challengeCookie = "waf_pass=" + token()
    val sms = SmsGateway()
    private val base = BuildConfig.BASE_URL.toHttpUrl()
    private val accounts = mutableMapOf<String, Account>()
    private val codes = mutableMapOf<String, Pair<String, Long>>()
    private val sessions = mutableMapOf<String, String>()
    private var lastId = 0
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@Backend) {
                runCatching { handle(request) }
                    .getOrElse { if (it is Refusal) reply(it.code, error(it.message)) else reply(400, error("Bad request")) }
            }
        }
    }

    fun start() = server.start(InetAddress.getByName(base.host), base.port)
    fun shutdown() = server.shutdown()
    fun account(phone: String) = accounts[phone]

    private fun handle(r: RecordedRequest): MockResponse {
        val cookies = r.getHeader("Cookie").orEmpty().split(";").map(String::trim)
        if (challengeMode && challengeCookie !in cookies) return MockResponse().setResponseCode(403)
            .setHeader("Content-Type", "text/html").setBody("<script>document.cookie=\"$challengeCookie; path=/\";location.reload()</script>")
        val route = "${r.method} ${r.requestUrl!!.encodedPath.removePrefix(base.encodedPath)}"
        val json by lazy { gson.fromJson(r.body.readUtf8(), Body::class.java) }
        when (route) {
            "GET health.php" -> return reply(200, mapOf("status" to "ok"))
            "POST auth/request.php" -> {
                val phone = json.phone?.takeIf(::isPhone) ?: fail(400, "Invalid phone number")
                val code = "${(100000..999999).random()}"
                codes[phone] = code to System.currentTimeMillis() + 300_000
                sms.send(phone, "Your code is $code")
                return ok("message" to "Code sent to $phone")
            }
            "POST auth/verify.php" -> {
                val phone = json.phone.orEmpty()
                codes[phone]?.takeIf { it.first == json.otp && it.second > System.currentTimeMillis() }
                    ?: fail(401, "Invalid or expired code")
                codes -= phone
                val sid = token().also { sessions[it] = phone }
                return ok("message" to "Signed in", "profile" to accounts.getOrPut(phone) { Account(phone) }.profile())
                    .addHeader("Set-Cookie", "PHPSESSID=$sid; Path=/; HttpOnly")
            }
        }
        val sid = cookies.find { it.startsWith("PHPSESSID=") }?.substringAfter('=').orEmpty()
        val a = sessions[sid]?.let(accounts::get) ?: fail(401, "Not signed in")
        return when (route) {
            "GET me.php" -> ok("profile" to a.profile())
            "POST me.php" -> {
                a.autopay = json.autopay!!
                ok("message" to "Autopay ${if (a.autopay) "on" else "off"}", "autopay" to a.autopay)
            }
            "GET balance.php" -> ok("balances" to mapOf("service_credits" to a.credits))
            "GET transactions.php" -> {
                val q = r.requestUrl!!::queryParameter
                q("id")?.let { id ->
                    return ok("transaction" to (a.transactions.find { "${it.id}" == id } ?: fail(404, "Transaction not found")))
                }
                val found = a.transactions.reversed()
                    .filter { q("type") in listOf(null, it.transactionType) && q("status") in listOf(null, it.status) }
                val limit = q("limit")?.toIntOrNull() ?: 50
                val offset = q("offset")?.toIntOrNull() ?: 0
                ok("transactions" to found.drop(offset).take(limit), "count" to found.size, "limit" to limit, "offset" to offset)
            }
            "POST payments/initiate.php" -> with(json) {
                val dest = when (paymentType) { "till" -> tillNumber; "paybill" -> paybillNumber; else -> recipientPhone }
                val result = pay(a, Payment(paymentType, dest, accountNumber, amount))
                ok("message" to result["message"], "payment_type" to paymentType, "amount" to amount, "payment_result" to result)
            }
            "POST payments/topup.php" -> {
                val amount = positive(json.amount)
                a.transactions += MobileMoney.submit(
                    Txn(++lastId, a.phone, "service_topup", amount, 0.0, null, null, null, "Service credits top-up"))
                ok("message" to "Top-up of KES ${plain(amount)} requested: confirm it on your phone")
            }
            "POST auth/logout.php" -> ok("message" to "Signed out").also { sessions -= sid }
            "POST " -> upload(a, r)
            else -> fail(404, "Not found")
        }
    }

    private fun upload(a: Account, r: RecordedRequest): MockResponse {
        val reader = MultipartReader(r.body, r.getHeader("Content-Type")!!.substringAfter("boundary="))
        val parts = generateSequence { reader.nextPart() }.associate {
            it.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"') to it.body.readByteArray()
        }
        val image = parts["image"] ?: fail(400, "No image uploaded")
        val file = File.createTempFile("upload", ".jpg").apply { writeBytes(image) }
        val autopay = parts["autopay"]?.let { String(it) == "true" } ?: a.autopay
        val p = ocr(String(image, Charsets.ISO_8859_1))
        if (autopay) p.amount = p.amount ?: parts["amount"]?.let { String(it).toDoubleOrNull() }
        val result = if (autopay && p.missing().isEmpty()) try { pay(a, p) } catch (e: Refusal) { error(e.message) } else null
        return ok("saved_file" to file.name, "ocr_provider" to "text-pattern", "autopay" to autopay,
            "payment" to p, "missing_fields" to p.missing(), "payment_result" to result)
    }

    private fun pay(a: Account, p: Payment) = with(p) {
        val missing = when (paymentType) {
            "till" -> "till_number".takeIf { destination.isNullOrBlank() }
            "paybill" -> "paybill_number or account_number".takeIf { destination.isNullOrBlank() || accountNumber.isNullOrBlank() }
            "send_money" -> "valid recipient_phone".takeIf { !isPhone(destination) }
            else -> fail(400, "Unknown payment type")
        }
        if (missing != null) fail(400, "Missing $missing")
        val amount = positive(amount)
        if (a.credits < FEE) fail(402, "Not enough service credits: a payment costs ${plain(FEE)}, you have ${plain(a.credits)}")
        a.credits -= FEE
        val toPhone = paymentType == "send_money"
        val t = MobileMoney.submit(Txn(++lastId, a.phone, if (toPhone) paymentType else "lipa_$paymentType", amount, FEE,
            if (toPhone) "phone" else paymentType, destination, accountNumber, "Payment of KES ${plain(amount)} to $destination"))
        a.transactions += t
        mapOf("status" to t.status, "message" to "${t.description} is ${t.status}")
    }

    private fun ok(vararg fields: Pair<String, Any?>) = reply(200, mapOf("status" to "success", *fields).filterValues { it != null })
    private fun reply(code: Int, body: Any) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
