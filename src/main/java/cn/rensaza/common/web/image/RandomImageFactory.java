/*
 * Makes a verification code and its picture for a form. prepareAddCode stores a four-digit code in
 * the session as random-code, draws it over random grey strokes on a 60x20 image, and writes the
 * image to the response as PNG. One shared instance holds the single SecureRandom used for the
 * code, the noise and the colours.
 */
package cn.rensaza.common.web.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 随机校验码图片: 产生4位数字，保存在会话属性random-code中供表单检查，画成PNG图片写到客户端.
 */
public class RandomImageFactory {

	public static final String CODE_KEY = "random-code";

	private static final RandomImageFactory instance = new RandomImageFactory();

	private SecureRandom random = new SecureRandom();

	public static RandomImageFactory getInstance() {
		return instance;
	}

	public void prepareAddCode(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// nextInt(9000) gives 0..8999, so the code runs from 1000 to 9999 and always has four
		// digits.
		String code = String.valueOf(1000 + random.nextInt(9000));
		// The session is created before any output, while the session cookie can still be sent.
		request.getSession(true).setAttribute(CODE_KEY, code);

		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 20);
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 0; i < 20; i++) {
			int x = random.nextInt(60), y = random.nextInt(20);
			g.drawLine(x, y, x + random.nextInt(8), y + random.nextInt(8));
		}
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 16));
		for (int i = 0; i < 4; i++) {
			// Channels below 128 keep each digit dark on white; digit i starts at x=6+13i, so the
			// fourth digit starts at 45.
			g.setColor(new Color(random.nextInt(128), random.nextInt(128), random.nextInt(128)));
			g.drawString(code.substring(i, i + 1), 6 + i * 13, 16);
		}
		g.dispose();

		response.setContentType("image/png");
		response.setHeader("Cache-Control", "no-cache");
		OutputStream out = response.getOutputStream();
		ImageIO.write(image, "png", out);
		out.flush();
	}
}
