/**
 * Sorts integer scores into ranges (low 0..9, mid 10..19, high 10 and up) and maps a mid score to
 * a prize type.
 */
public final class ScoreRanges {
	public static boolean isHighScore(int score) {
		return score >= 10;
	}

	public static boolean isLowScore(int score) {
		return score >= 0 && score < 10;
	}

	public static boolean isMidScore(int score) {
		return score >= 10 && score < 20;
	}

	public static int getPrizeType(int score) {
		if (!isMidScore(score)) {
			System.out.println("Error: prize hasn't score.");
		}
		// Any score with no case below, which includes every score outside 10..19, returns -1.
		int prizeType = -1;
		switch (score) {
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			prizeType = 4;
			break;

		case 12:
			prizeType = 2;
			break;

		case 19:
			prizeType = 3;
			break;
		}

		return prizeType;
	}

	public static boolean isBelowThousand(int score) {
		return score < 1000;
	}
}
