/*
 * Computes a loan's repayment schedule and total cost, and parses the numbers typed into its input
 * fields leniently. For any unusable input, calc returns INVALID instead of throwing, so callers
 * check Result.valid before showing figures.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;

/**
 * Клиентский расчёт ожидаемой переплаты по займу — чистая математика:
 * плоские дневные проценты на остаток, выплаты распределены по дням,
 * последний платёж гасит остаток долга.
 */
final class LoanCalc {
    private LoanCalc() {}

    /** Одна выплата графика: смещение дня (от выдачи), часть долга, проценты. */
    record Pay(int day, double principal, double interest) {}

    record Result(boolean valid, double received, double fee, double interest,
                  double totalBack, double overpay, double overpayPct, List<Pay> pays) {}

    static final Result INVALID =
            new Result(false, 0, 0, 0, 0, 0, 0, List.of());

    /**
     * @param payments число взносов
     * @param ratePct  ставка в сутки, %
     * @param feePct   комиссия, % от номинала
     */
    static Result calc(double nominal, int term, int payments, double ratePct, double feePct) {
        // !(nominal > 0) also rejects NaN, which a plain nominal <= 0 test would let through.
        if (!(nominal > 0) || term < 1 || payments < 1) return INVALID;
        if (Double.isInfinite(nominal) || Double.isNaN(ratePct) || Double.isNaN(feePct)) return INVALID;
        if (ratePct < 0 || feePct < 0) return INVALID;

        int n = Math.min(payments, term);          // взносов не больше, чем дней
        double principalPart = nominal / n;
        double remaining = nominal;
        double totalInterest = 0;
        int prevDay = 0;
        List<Pay> pays = new ArrayList<>(n);
        for (int k = 0; k < n; k++) {
            // Worked example: nominal 1000, term 10, 3 payments, 1% a day. The payment days are 3,
            // 6 and 10, and the interest is 30, 20 and 13.33 on balances of 1000, 666.67 and
            // 333.33, for a total of 63.33.
            int day = k == n - 1 ? term
                    : Math.max(1, (int) ((long) term * (k + 1) / n));   // long: term*(k+1) не переполнится
            if (day < prevDay) day = prevDay;       // граф не убывает (повторение = вырожденный взнос)
            double elapsed = day - prevDay;
            double interest = remaining * ratePct / 100.0 * elapsed;
            // Because the last payment takes the whole remainder, any rounding left over from
            // nominal / n ends up there.
            double principal = k == n - 1 ? remaining : principalPart;   // последний гасит хвост
            totalInterest += interest;
            pays.add(new Pay(day, principal, interest));
            remaining -= principal;
            prevDay = day;
        }

        double fee = nominal * feePct / 100.0;
        double received = nominal - fee;
        double totalCost = fee + totalInterest;
        double totalBack = nominal + totalInterest;
        // With a 2% fee, the example above costs 20 + 63.33 = 83.33, an overpay of 8.33% of the
        // nominal, and received is 980.
        double overpayPct = totalCost / nominal * 100.0;   // относительно номинала

        return new Result(true, received, fee, totalInterest, totalBack, totalCost, overpayPct, pays);
    }

    /** Число из поля ввода (запятая как точка, пробелы убираются), либо NaN. */
    static double parse(String s) {
        if (s == null) return Double.NaN;
        s = s.trim().replace(',', '.').replace(" ", "");
        if (s.isEmpty()) return Double.NaN;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static int parseInt(String s, int fallback) {
        double d = parse(s);
        // The cast truncates toward zero, so "2,9" gives 2 and "-3.7" gives -3. Values beyond ±100
        // 000 return fallback instead.
        return Double.isNaN(d) || d > 100_000 || d < -100_000 ? fallback : (int) d;
    }
}
